/*
 * Acts as its own renderer and draws only on request, so each change queues work onto the GL
 * thread and ends with requestRender. The image handler exists only from onSurfaceCreated onward
 * and is made anew each time the surface is created. The bitmap is kept in imageBitmap so that
 * loadImage can run from either setImageBitmap or surface creation, whichever first finds both
 * present. onSurfaceChanged records the view size, and calcViewport turns it into the centred,
 * aspect-fitted rectangle that onDrawFrame passes to glViewport.
 */
package gl.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import gl.render.common.Viewport;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.wysaid.nativePort.CGEImageHandler;

/**
 * Shows an image through the image handler's filters. All handler work runs on the GL thread; the
 * image is fitted into the view, aspect kept and centred.
 */
public class FilterGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public CGEImageHandler imageHandler;
    public SurfaceCallback surfaceCallback;
    public Bitmap imageBitmap;
    public Viewport viewport = new Viewport();
    public int viewWidth, viewHeight;

    public interface SurfaceCallback {
        void onSurfaceCreated();
    }

    public interface ResultCallback {
        void onResult(Bitmap bitmap);
    }

    public FilterGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // In RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, so the
        // image-changing calls below each request one.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public CGEImageHandler getImageHandler() {
        return imageHandler;
    }

    public void setSurfaceCreatedCallback(SurfaceCallback callback) {
        surfaceCallback = callback;
    }

    public Viewport getRenderViewport() {
        return viewport;
    }

    public void runOnGLThread(boolean render, Runnable r) {
        queueEvent(new GlRunnableEvent(this, r, render));
    }

    /*The image waits for the handler when the surface is not made yet*/
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                loadImage();
                requestRender();
            }
        });
    }

    public void setFilterWithConfig(final String config) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                imageHandler.setFilterWithConfig(config);
                imageHandler.processFilters();
                requestRender();
            }
        });
    }

    public void getResultBitmap(final ResultCallback callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // onResult runs on the GL thread, where the handler's result is read; a caller
                // that updates views has to pass the bitmap to the UI thread itself.
                callback.onResult(imageHandler.getResultBitmap());
            }
        });
    }

    public void loadImage() {
        if (imageHandler != null && imageBitmap != null) {
            // Runs only on the GL thread, from the queued runnable above or from onSurfaceCreated,
            // since the handler needs the GL context.
            imageHandler.initWithBitmap(imageBitmap);
            calcViewport();
        }
    }

    public void calcViewport() {
        if (imageBitmap == null) {
            return;
        }
        // Example: a 1080x1920 view and a 400x300 image give scale min(2.7, 6.4) = 2.7, so the
        // viewport is 1080x810 at x 0, y 555. Before onSurfaceChanged the view size is 0, which
        // gives an empty viewport until that call recomputes it.
        float scale = Math.min(viewWidth / (float) imageBitmap.getWidth(), viewHeight / (float) imageBitmap.getHeight());
        viewport.width = Math.round(imageBitmap.getWidth() * scale);
        viewport.height = Math.round(imageBitmap.getHeight() * scale);
        viewport.x = (viewWidth - viewport.width) / 2;
        viewport.y = (viewHeight - viewport.height) / 2;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        imageHandler = new CGEImageHandler();
        loadImage();
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        calcViewport();
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Cleared to opaque black on every frame, so the area outside the viewport shows as black
        // bars.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (imageHandler != null) {
            // glViewport limits the handler's drawing to the fitted rectangle.
            GLES20.glViewport(viewport.x, viewport.y, viewport.width, viewport.height);
            imageHandler.drawResult();
        }
    }
}
