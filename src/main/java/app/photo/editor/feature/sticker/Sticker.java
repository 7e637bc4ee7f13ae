package app.photo.editor.feature.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/*A shape placed over the photo; its matrix maps it into the view*/
public abstract class Sticker {

    public Matrix matrix = new Matrix();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);

    /*Unmapped bounds*/
    public RectF getBounds() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /*Unmapped center*/
    public void computeCenter(PointF dst) {
        dst.set(getWidth() / 2f, getHeight() / 2f);
    }

    /*Maps the point through the matrix in place*/
    public void mapPoints(PointF point, float[] dst, float[] src) {
        src[0] = point.x;
        src[1] = point.y;
        matrix.mapPoints(dst, src);
        point.set(dst[0], dst[1]);
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return getBounds().contains(point[0], point[1]);
    }
}
