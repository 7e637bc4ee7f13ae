/*
 * PhotoEditorView reports through this listener: sticker methods when a finger lands on a sticker,
 * the plain touch methods when it lands elsewhere, and onTouchUp after every lift.
 */
package app.photo.editor.feature.sticker;

public class StickerEvents {

    public interface Listener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchEnd(float x, float y);

        void onTouchUp();
    }
}
