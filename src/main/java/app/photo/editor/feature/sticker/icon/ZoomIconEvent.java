/*
 * On down it stores the handling sticker's matrix, its centre in view coordinates and the finger's
 * distance from that centre. Each move rebuilds the matrix from that stored copy with a scale of
 * current over initial distance, so scaling never compounds between moves. Up only reports the
 * finished zoom to the listener.
 */
package app.photo.editor.feature.sticker.icon;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.hd.photoeditor.view.PhotoEditorView;

import app.photo.editor.feature.sticker.Sticker;

/*Scales the handling sticker about its center by the finger's distance from it*/
public class ZoomIconEvent implements StickerIconEvent {

    public Matrix downMatrix = new Matrix();
    public PointF center = new PointF();
    public float downDistance;

    @Override
    public void onActionDown(PhotoEditorView view, MotionEvent event) {
        Sticker sticker = view.handlingSticker;
        downMatrix.set(sticker.matrix);
        sticker.computeCenter(center);
        // Maps the unmapped centre through the matrix into view coordinates, the space that touch
        // events use.
        sticker.mapPoints(center, new float[2], new float[2]);
        downDistance = distance(event);
    }

    @Override
    public void onActionMove(PhotoEditorView view, MotionEvent event) {
        // Example: a finger 50 px from the centre on down and 100 px from it now gives scale 2.
        float scale = distance(event) / downDistance;
        view.handlingSticker.matrix.set(downMatrix);
        view.handlingSticker.matrix.postScale(scale, scale, center.x, center.y);
        view.invalidate();
    }

    @Override
    public void onActionUp(PhotoEditorView view, MotionEvent event) {
        view.stickerListener.onStickerZoomFinished(view.handlingSticker);
    }

    public float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - center.x, event.getY() - center.y);
    }
}
