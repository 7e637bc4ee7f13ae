package gl.render.view;

/*Releases the image handler on the GL thread*/
public class GlReleaseEvent implements Runnable {

    public FilterGLView view;

    public GlReleaseEvent(FilterGLView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.imageHandler.release();
        view.imageHandler = null;
    }
}
