package gl.render.common;

/*The part of the view that the image is drawn into*/
public class Viewport {
    public int x, y, width, height;
}
