/*
 * Draws a drawable at its intrinsic size through the sticker matrix, so the hit box used by
 * contains() and the drawn box are the same rectangle.
 */
package app.photo.editor.feature.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/*Marks the area that a beauty tool deforms*/
public class DeformSticker extends Sticker {

    public int type;
    public int radius;
    public PointF center;
    public Drawable drawable;

    public DeformSticker(Context context, int type, Drawable drawable) {
        this.type = type;
        this.drawable = drawable;
        // getWidth and getHeight read the drawable, so it has to be assigned before this call.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep this matrix from reaching stickers drawn after this one.
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}
