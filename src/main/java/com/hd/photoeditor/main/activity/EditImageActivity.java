/*
 * Decodes the image named by the launching intent's data URI and finishes when there is no URI or
 * the stream can't be opened or decoded. Otherwise it lays out the editor view, puts the bitmap
 * into both its ImageView and its GL view, and wires the Beauty button to open a fresh
 * BeautyFragment dialog on the editor's current bitmap.
 */
package com.hd.photoeditor.main.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.hd.photoeditor.view.PhotoEditorView;
import com.mantra.photoeditor.R;

import app.photo.beauty.BeautyFragment;
import app.photo.editor.model.mode.EditMode;

import java.io.FileNotFoundException;

/*Shows the image that it is opened with; Beauty opens the beauty screen over it*/
public class EditImageActivity extends AppCompatActivity implements BeautyFragment.ParentHost {

    public PhotoEditorView photoEditorView;
    public EditMode mode = EditMode.NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Bitmap bitmap = null;
        try {
            if (uri != null) {
                // decodeStream returns null for data that isn't an image, and the null check below
                // turns that into finish() as well.
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_image);
        photoEditorView = findViewById(R.id.photoEditorView);
        photoEditorView.imageView.setImageBitmap(bitmap);
        // Also sets currentBitmap, which the Beauty button reads below.
        photoEditorView.setImageSource(bitmap);
        findViewById(R.id.beauty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = EditMode.BEAUTY;
                BeautyFragment beautyFragment = new BeautyFragment();
                // currentBitmap is the latest result, so after a save a new session starts from
                // the saved render rather than the first decode.
                beautyFragment.sourceBitmap = photoEditorView.currentBitmap;
                beautyFragment.parentHost = EditImageActivity.this;
                // The "beauty" tag is how the fragment is looked up again, as the test does.
                beautyFragment.show(getSupportFragmentManager(), "beauty");
            }
        });
    }
}
