package app.photo.beauty;

import android.graphics.Bitmap;

import gl.render.view.FilterGLView;

/*Stores the captured render where the SaveImageTask polls for it*/
public class SaveCallback implements FilterGLView.ResultCallback {

    public Bitmap[] bitmaps;

    public SaveCallback(BeautyFragment.SaveImageTask task, Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        bitmaps[0] = bitmap;
    }
}
