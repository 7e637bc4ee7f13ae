package app.photo.editor.feature.sticker.icon;

import android.view.MotionEvent;

import com.hd.photoeditor.view.PhotoEditorView;

/*What a touch on a sticker icon does*/
public interface StickerIconEvent {
    void onActionDown(PhotoEditorView view, MotionEvent event);

    void onActionMove(PhotoEditorView view, MotionEvent event);

    void onActionUp(PhotoEditorView view, MotionEvent event);
}
