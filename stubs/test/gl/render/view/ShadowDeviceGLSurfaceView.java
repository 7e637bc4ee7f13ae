package gl.render.view;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the device's GL thread and surface, which Robolectric lacks: queued events run at
 * once on the calling thread; once the view is laid out, as a real surface is made, the renderer
 * gets onSurfaceCreated and onSurfaceChanged with the view's size, and onSurfaceChanged again when
 * the size changes; requestRender draws a frame at once.
 */
@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowGLSurfaceView {

    @RealObject
    GLSurfaceView view;
    GLSurfaceView.Renderer renderer;
    int width = -1, height = -1;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (width < 0) {
                    renderer.onSurfaceCreated(null, null);
                }
                if (v.getWidth() != width || v.getHeight() != height) {
                    width = v.getWidth();
                    height = v.getHeight();
                    renderer.onSurfaceChanged(null, width, height);
                }
            }
        });
    }

    @Implementation
    protected void setRenderMode(int mode) {
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }

    @Implementation
    protected void requestRender() {
        renderer.onDrawFrame(null);
    }
}
