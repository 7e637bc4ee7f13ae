package app.photo.editor.feature.sticker;

import android.graphics.drawable.Drawable;

import app.photo.editor.feature.sticker.icon.StickerIconEvent;

/*An icon on a corner of the handling sticker: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom*/
public class StickerIcon {

    public Drawable drawable;
    public int position;
    public String tag;
    public StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int position, String tag) {
        this.drawable = drawable;
        this.position = position;
        this.tag = tag;
    }
}
