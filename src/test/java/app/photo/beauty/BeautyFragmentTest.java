/*
 * Runs the beauty screen end to end under Robolectric. launch opens EditImageActivity on an image
 * file, clicks Beauty and keeps the shown BeautyFragment; each test then drives it through real
 * clicks and dispatched MotionEvents. Helpers build gestures, step the degree bar by whole ticks
 * and read sticker centres and mapped boxes the way the editor code computes them. settle polls
 * while the fragment's loading view is visible, which is how tests wait for the render capture
 * that a tool switch or Save starts. Assertions read the deform filter's recorded deform lists,
 * the handler's bitmap and filter config, and view state.
 */
package app.photo.beauty;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hd.photoeditor.editor.filterscolor.DegreeSeekBar;
import com.hd.photoeditor.main.activity.EditImageActivity;
import com.mantra.photoeditor.R;

import app.photo.editor.feature.sticker.DeformSticker;
import app.photo.editor.model.mode.EditMode;
import gl.render.common.Viewport;
import gl.render.view.FilterGLView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.wysaid.nativePort.CGEDeformFilterWrapper;

/*Each feature through EditImageActivity, its Beauty button and real touches. -Dimage=FILE opens that image.*/
@RunWith(RobolectricTestRunner.class)
public class BeautyFragmentTest {

    EditImageActivity activity;
    BeautyFragment fragment;

    @Before
    public void launch() throws Exception {
        // An empty or missing -Dimage path fails isFile, so a 400x300 red PNG is written to the
        // cache directory instead.
        File file = new File(System.getProperty("image", ""));
        if (!file.isFile()) {
            file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // setup() runs create through resume and makes the activity visible before Beauty is
        // clicked.
        activity = Robolectric.buildActivity(EditImageActivity.class, new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup().get();
        activity.findViewById(R.id.beauty).performClick();
        // show() commits a fragment transaction that runs only when the paused main looper is
        // idled; without this, findFragmentByTag would return null.
        shadowOf(getMainLooper()).idle();
        fragment = (BeautyFragment) activity.getSupportFragmentManager().findFragmentByTag("beauty");
    }

    /*Taps a view and waits for the capture that a tool switch or Save starts*/
    void tap(int id) throws InterruptedException {
        fragment.getView().findViewById(id).performClick();
        settle();
    }

    void settle() throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, and then it returns even if loading is
        // still visible; each round idles the main looper so that posted UI work runs.
        for (int i = 0; i < 500 && fragment.loadingView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /*A finger down at the first point, moved through the others, up at the last*/
    static void touch(View view, float... points) {
        // One timestamp serves as down time and event time for every event of the gesture.
        long t = SystemClock.uptimeMillis();
        // Index of the last x; with a single point it is 0, which gives a down and an up at the
        // same place with no moves, a click to PhotoEditorView.
        int last = points.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        // Every pair after the first becomes a move, the last pair included, so the up repeats the
        // last move's point.
        for (int i = 2; i <= last; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
    }

    void bar(int ticks) {
        // Starts at x 200 and moves ticks spacings plus one pixel in the drag direction; the extra
        // pixel keeps float error from truncating to ticks - 1. Steps add to the current value, so
        // bar(3) then bar(-5) ends at -2.
        touch(fragment.degreeSeekBar, 200, 20, 200 + ticks * fragment.degreeSeekBar.tickSpacing + Math.signum(ticks), 20);
    }

    DeformSticker sticker(int i) {
        return (DeformSticker) fragment.photoEditorView.getStickers().get(i);
    }

    /**
     * The view-space centre, computed the same way ZoomIconEvent does it.
     */
    static PointF center(DeformSticker sticker) {
        PointF p = new PointF();
        sticker.computeCenter(p);
        sticker.mapPoints(p, new float[2], new float[2]);
        return p;
    }

    /**
     * The sticker's box mapped into view coordinates.
     */
    static RectF place(DeformSticker sticker) {
        RectF r = new RectF();
        sticker.matrix.mapRect(r, sticker.getBounds());
        return r;
    }

    @Test
    public void startShowsThePhotoAndTheTools() {
        assertTrue(fragment.getDialog().isShowing());
        assertEquals(EditMode.BEAUTY, activity.mode);
        assertSame(activity.photoEditorView.currentBitmap, fragment.sourceBitmap);
        assertSame(fragment.sourceBitmap, ((BitmapDrawable) fragment.photoEditorView.imageView.getDrawable()).getBitmap());
        // The handler has to hold the very bitmap object the fragment was given, not a copy.
        assertSame(fragment.sourceBitmap, fragment.glSurface.imageHandler.bitmap);
        Viewport viewport = fragment.glSurface.getRenderViewport();
        // The fitted viewport keeps the image's aspect within 0.02; for the default 400x300 image
        // that is about 1.33.
        assertEquals(fragment.sourceBitmap.getWidth() / (float) fragment.sourceBitmap.getHeight(), viewport.width / (float) viewport.height, 0.02f);
        // The viewport height equals the editor view height, which holds when height is the
        // binding side of the fit.
        assertEquals(viewport.height, fragment.photoEditorView.getHeight());
        // Every tool, the smoothing slider, compare, save and close are on screen at start, while
        // the bar, reset, magic layout and loading view start GONE.
        for (int id : new int[]{R.id.wrapBoobs, R.id.wrapWaist, R.id.wrapHip, R.id.wrapFace, R.id.intensitySmooth, R.id.compare, R.id.imgSave, R.id.imgClose}) {
            assertTrue(fragment.getView().findViewById(id).isShown());
        }
        for (View hidden : new View[]{fragment.degreeSeekBar, fragment.resetWrap, fragment.magicLayout, fragment.loadingView}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
    }

    @Test
    public void withoutAnImageTheActivityFinishes() {
        // An ACTION_EDIT intent with no data URI leaves the bitmap null, so onCreate calls
        // finish().
        assertTrue(Robolectric.buildActivity(EditImageActivity.class, new Intent(Intent.ACTION_EDIT)).create().get().isFinishing());
    }

    @Test
    public void eachToolShowsItsInstructionsOnce() throws Exception {
        int[] tools = {R.id.wrapBoobs, R.id.wrapWaist, R.id.wrapHip, R.id.wrapFace};
        String[] flags = {"first_boob", "first_waise", "first_hip", "first_face"};
        for (int i = 0; i < tools.length; i++) {
            // tap waits in case the tool switch starts a capture before the dialog is read.
            tap(tools[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Back must not close the instruction dialog; only Done does.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btnDone).performClick();
            assertFalse(dialog.isShowing());
            // The default of true makes this fail unless Done really stored false.
            assertFalse(activity.getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean(flags[i], true));
            tap(tools[i]);
            // The second tap shows no new dialog, so the latest dialog is still the first one.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void toolSwitchCapturesTheRenderAndRestoresTheMesh() throws Exception {
        tap(R.id.wrapBoobs);
        // Two degrees with the tool's two stickers gives four bloat entries.
        bar(2);
        assertEquals(4, fragment.deformFilter.bloatDeforms.size());
        // Clicked directly, without settle, so the test sees the capture in progress: loading
        // shown and the dialog window not touchable.
        fragment.getView().findViewById(R.id.wrapWaist).performClick();
        assertEquals(View.VISIBLE, fragment.loadingView.getVisibility());
        assertTrue((fragment.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // tap clicks once more and then waits until loading hides.
        tap(R.id.wrapWaist);
        assertEquals(0, fragment.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // After the switch the editor and the handler both hold a new captured bitmap, the bloat
        // list is empty again, and only the new tool's label is accent-coloured.
        assertNotSame(fragment.sourceBitmap, fragment.photoEditorView.currentBitmap);
        assertSame(fragment.photoEditorView.currentBitmap, fragment.glSurface.imageHandler.bitmap);
        assertTrue(fragment.deformFilter.bloatDeforms.isEmpty());
        int accent = activity.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((TextView) fragment.getView().findViewById(R.id.tvWaist)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) fragment.getView().findViewById(R.id.tvBoobs)).getCurrentTextColor());
    }

    @Test
    public void bustBloatsOrWrinklesEachCircleFromARestoredMesh() throws Exception {
        tap(R.id.wrapBoobs);
        assertEquals(View.VISIBLE, fragment.degreeSeekBar.getVisibility());
        assertEquals(2, fragment.photoEditorView.getStickers().size());
        // At 3 degrees there are six entries, two per degree; the last belongs to the second
        // sticker and holds its centre, the viewport size, half its width and 0.03.
        bar(3);
        CGEDeformFilterWrapper filter = fragment.deformFilter;
        Viewport viewport = fragment.glSurface.getRenderViewport();
        PointF c = center(sticker(1));
        assertEquals(6, filter.bloatDeforms.size());
        assertArrayEquals(new float[]{c.x, c.y, viewport.width, viewport.height, sticker(1).getWidth() / 2, 0.03f}, filter.bloatDeforms.get(5), 0.01f);
        // From 3 to -2, every bloat entry goes and four wrinkles take their place, so each change
        // rebuilds the lists from the current value rather than adding to them.
        bar(-5);
        assertTrue(filter.bloatDeforms.isEmpty());
        assertEquals(4, filter.wrinkleDeforms.size());
        assertArrayEquals(new float[]{c.x, c.y, viewport.width, viewport.height, sticker(1).getWidth() / 2, 0.03f}, filter.wrinkleDeforms.get(3), 0.01f);
    }

    @Test
    public void degreeBarStaysInItsRangeAndReportsInOrder() throws Exception {
        tap(R.id.wrapBoobs);
        final DegreeSeekBar.ScrollListener listener = fragment.degreeSeekBar.scrollListener;
        final StringBuilder calls = new StringBuilder();
        // Wraps the fragment's own listener so that the order of calls is recorded while the
        // fragment still reacts to each one.
        fragment.degreeSeekBar.setScrollingListener(new DegreeSeekBar.ScrollListener() {
            public void onScrollStart() {
                calls.append("start ");
                listener.onScrollStart();
            }

            public void onScrollChanged(int degrees) {
                calls.append(degrees).append(' ');
                listener.onScrollChanged(degrees);
            }

            public void onScrollEnd() {
                calls.append("end");
                listener.onScrollEnd();
            }
        });
        // Two moves of 20.5 spacings each: the first gives 20 and carries half a tick, and the
        // second adds 20 more toward 40, which the range clamps to 30.
        touch(fragment.degreeSeekBar, 200, 20, 200 + 20.5f * fragment.degreeSeekBar.tickSpacing, 20, 200 + 40.5f * fragment.degreeSeekBar.tickSpacing, 20);
        assertEquals("start 20 30 end", calls.toString());
        // 60 entries at 30 degrees, two per degree.
        assertEquals(60, fragment.deformFilter.bloatDeforms.size());
        // Far past the minimum; the value stops at -30.
        bar(-100);
        assertEquals(-30, fragment.degreeSeekBar.currentDegrees);
        assertEquals(60, fragment.deformFilter.wrinkleDeforms.size());
    }

    @Test
    public void waistDeformsAlongTheFingerAndResetRestores() throws Exception {
        tap(R.id.wrapWaist);
        assertTrue(fragment.photoEditorView.getStickers().isEmpty());
        assertEquals(View.GONE, fragment.degreeSeekBar.getVisibility());
        assertEquals(View.VISIBLE, fragment.resetWrap.getVisibility());
        assertEquals(20, fragment.photoEditorView.circleRadius);
        // Down at (50,50), moves to (60,70) and (80,90), up at (80,90); each move adds one forward
        // deform from the previous point to the new one.
        touch(fragment.photoEditorView, 50, 50, 60, 70, 80, 90);
        Viewport viewport = fragment.glSurface.getRenderViewport();
        assertEquals(2, fragment.deformFilter.forwardDeforms.size());
        assertArrayEquals(new float[]{50, 50, 60, 70, viewport.width, viewport.height, 200, 0.02f}, fragment.deformFilter.forwardDeforms.get(0), 0);
        assertArrayEquals(new float[]{60, 70, 80, 90, viewport.width, viewport.height, 200, 0.02f}, fragment.deformFilter.forwardDeforms.get(1), 0);
        // Reset empties the forward list.
        fragment.resetWrap.performClick();
        assertTrue(fragment.deformFilter.forwardDeforms.isEmpty());
    }

    @Test
    public void hipPushesTheStickerEdgesOutOrIn() throws Exception {
        tap(R.id.wrapHip);
        DeformSticker hip = sticker(0);
        assertEquals(2, hip.type);
        // At 2 degrees there are four entries; the first pushes the right edge point 20 px outward
        // and the second the left edge point, both at the centre height.
        bar(2);
        RectF r = place(hip);
        float y = center(hip).y, w = fragment.glSurface.getRenderViewport().width, h = fragment.glSurface.getRenderViewport().height;
        CGEDeformFilterWrapper filter = fragment.deformFilter;
        assertEquals(4, filter.forwardDeforms.size());
        assertArrayEquals(new float[]{r.right - 20, y, r.right + 20, y, w, h, hip.getHeight(), 0.01f}, filter.forwardDeforms.get(0), 0.01f);
        assertArrayEquals(new float[]{r.left + 20, y, r.left - 20, y, w, h, hip.getHeight(), 0.01f}, filter.forwardDeforms.get(1), 0.01f);
        // At -1 the same pair points inward and only two entries remain.
        bar(-3);
        assertEquals(2, filter.forwardDeforms.size());
        assertArrayEquals(new float[]{r.right + 20, y, r.right - 20, y, w, h, hip.getHeight(), 0.01f}, filter.forwardDeforms.get(0), 0.01f);
        assertArrayEquals(new float[]{r.left - 20, y, r.left + 20, y, w, h, hip.getHeight(), 0.01f}, filter.forwardDeforms.get(1), 0.01f);
    }

    @Test
    public void faceMovesThreePointsEachSide() throws Exception {
        tap(R.id.wrapFace);
        DeformSticker chin = sticker(0);
        assertEquals(4, chin.type);
        // At 1 degree there are six entries, three on the right side (0 to 2) and three on the
        // left (3 to 5), each moved inward by half the sticker width; entry 2 sits midway between
        // the centre and the right edge at mid height.
        bar(1);
        RectF r = place(chin);
        PointF c = center(chin);
        float w = fragment.glSurface.getRenderViewport().width, h = fragment.glSurface.getRenderViewport().height, step = chin.getWidth() / 2;
        float midY = (r.top + r.bottom) / 2, midRightX = (c.x + r.right) / 2, midLeftX = (r.left + c.x) / 2;
        CGEDeformFilterWrapper filter = fragment.deformFilter;
        assertEquals(6, filter.forwardDeforms.size());
        assertArrayEquals(new float[]{r.right, r.top, r.right - step, r.top, w, h, chin.getWidth(), 0.002f}, filter.forwardDeforms.get(0), 0.01f);
        assertArrayEquals(new float[]{midRightX, midY, midRightX - step, midY, w, h, chin.getWidth(), 0.007f}, filter.forwardDeforms.get(2), 0.01f);
        assertArrayEquals(new float[]{midLeftX, midY, midLeftX + step, midY, w, h, chin.getWidth(), 0.007f}, filter.forwardDeforms.get(5), 0.01f);
        // At -1 the same six points move outward instead.
        bar(-2);
        assertEquals(6, filter.forwardDeforms.size());
        assertArrayEquals(new float[]{r.right, r.top, r.right + step, r.top, w, h, chin.getWidth(), 0.002f}, filter.forwardDeforms.get(0), 0.01f);
        assertArrayEquals(new float[]{r.left, r.top, r.left - step, r.top, w, h, chin.getWidth(), 0.002f}, filter.forwardDeforms.get(3), 0.01f);
        assertArrayEquals(new float[]{midLeftX, midY, midLeftX - step, midY, w, h, chin.getWidth(), 0.007f}, filter.forwardDeforms.get(5), 0.01f);
    }

    @Test
    public void aDraggedStickerIsDeformedAtItsNewPlace() throws Exception {
        tap(R.id.wrapBoobs);
        PointF start = center(sticker(1));
        // A drag that starts at the second sticker's centre, where it is the topmost sticker,
        // moves only that sticker by (30, 20).
        touch(fragment.photoEditorView, start.x, start.y, start.x + 30, start.y + 20);
        PointF moved = center(sticker(1));
        assertEquals(start.x + 30, moved.x, 0.01f);
        assertEquals(start.y + 20, moved.y, 0.01f);
        bar(1);
        // Bloat entries follow the current centres: entry 0 is still at the start point, entry 1
        // at the dragged sticker's new centre.
        assertArrayEquals(new float[]{start.x, start.y}, new float[]{fragment.deformFilter.bloatDeforms.get(0)[0], fragment.deformFilter.bloatDeforms.get(0)[1]}, 0.01f);
        assertArrayEquals(new float[]{moved.x, moved.y}, new float[]{fragment.deformFilter.bloatDeforms.get(1)[0], fragment.deformFilter.bloatDeforms.get(1)[1]}, 0.01f);
        // Loading is shown by hand, then two quick taps on the sticker make a double tap, which is
        // expected to hide it.
        fragment.loadingView.setVisibility(View.VISIBLE);
        touch(fragment.photoEditorView, moved.x, moved.y);
        touch(fragment.photoEditorView, moved.x, moved.y);
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
    }

    @Test
    public void releasingTheSmoothingSliderSetsOrRemovesTheFilter() {
        SeekBar smooth = fragment.smoothSeekBar;
        float width = smooth.getWidth() - smooth.getPaddingLeft() - smooth.getPaddingRight();
        // A touch at 35% of the track sets progress 35, and the release applies the matching
        // filter config.
        touch(smooth, smooth.getPaddingLeft() + 0.35f * width, smooth.getHeight() / 2f);
        assertEquals(35, smooth.getProgress());
        assertEquals("@beautify face 1 35 640", fragment.glSurface.imageHandler.filterConfig);
        // At progress 0 the config is cleared to an empty string.
        touch(smooth, 0, smooth.getHeight() / 2f);
        assertEquals("", fragment.glSurface.imageHandler.filterConfig);
    }

    @Test
    public void compareShowsTheUneditedPhotoWhileHeld() {
        long t = SystemClock.uptimeMillis();
        // While the finger is down the GL view is fully transparent, showing the ImageView under
        // it.
        fragment.compareView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0f, fragment.glSurface.getAlpha(), 0);
        fragment.compareView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, fragment.glSurface.getAlpha(), 0);
    }

    @Test
    public void savePutsTheRenderIntoTheActivityAndCloses() throws Exception {
        // Once tap has waited for the capture, the activity holds the fragment's rendered bitmap,
        // mode is back to NONE and the fragment is gone.
        tap(R.id.imgSave);
        assertNotSame(fragment.sourceBitmap, activity.photoEditorView.currentBitmap);
        assertSame(fragment.photoEditorView.currentBitmap, activity.photoEditorView.currentBitmap);
        assertEquals(EditMode.NONE, activity.mode);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("beauty"));
    }

    @Test
    public void closeDismissesAndReleasesTheFilterAndHandler() {
        // References are taken before closing because the fragment clears its own deformFilter
        // field.
        CGEDeformFilterWrapper filter = fragment.deformFilter;
        FilterGLView glSurface = fragment.glSurface;
        fragment.getView().findViewById(R.id.imgClose).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("beauty"));
        // Close leaves the activity's bitmap as it was.
        assertSame(fragment.sourceBitmap, activity.photoEditorView.currentBitmap);
        assertTrue(filter.released);
        // The handler field is expected to be null once it is released.
        assertNull(glSurface.imageHandler);
        assertNull(fragment.deformFilter);
    }
}
