/*
 * Hosts a full-screen dialog that reshapes a photo by driving a native deform filter on a GL
 * surface from UI gestures. Tapping a tool first captures the current rendering as the new source.
 * It then sets selectedTool, shows or hides controls and places DeformSticker markers over the
 * image. On every change, the two-direction seek bar rebuilds the deformation around those markers
 * on the GL thread. Free drags feed forwardDeform directly, a second seek bar sets a beautify
 * filter string, and a hold-to-compare button hides the GL output; Save captures the render in an
 * AsyncTask, hands it to the hosting EditImageActivity and closes.
 */
package app.photo.beauty;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.hd.photoeditor.editor.filterscolor.DegreeSeekBar;
import com.hd.photoeditor.main.activity.EditImageActivity;
import com.hd.photoeditor.view.PhotoEditorView;
import com.mantra.photoeditor.R;

import app.core.ui.util.DisplayUtil;
import app.photo.editor.feature.sticker.DeformSticker;
import app.photo.editor.feature.sticker.Sticker;
import app.photo.editor.feature.sticker.StickerEvents;
import app.photo.editor.feature.sticker.StickerIcon;
import app.photo.editor.feature.sticker.icon.ZoomIconEvent;
import app.photo.editor.model.mode.EditMode;
import gl.render.common.Viewport;
import gl.render.view.FilterGLView;
import gl.render.view.GlReleaseEvent;
import gl.render.view.GlRunnableEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.wysaid.nativePort.CGEDeformFilterWrapper;

/**
 * Fields are public and are read by runnables that run on the GL thread as well as by UI
 * callbacks, so a field changed on one side is seen by work queued from the other.
 */
public class BeautyFragment extends DialogFragment {

    /**
     * Neutral seek-bar position. Each tool tap resets the bar to it, so onScrollChanged starts
     * again from zero deformation steps.
     */
    public static final int BASE_VALUE = 0;

    public ImageView compareView, seatIcon, boobsIcon, waistIcon, faceIcon;
    // 7 = boobs, 3 = waist, 9 = hip, 4 = face
    public int selectedTool = 7;
    /**
     * Cast to EditImageActivity when a save closes the dialog, so whoever assigns it must pass
     * that activity.
     */
    public ParentHost parentHost;
    /**
     * Shown on both the plain image view and the GL surface when the view is created, so it must
     * be set before onCreateView runs.
     */
    public Bitmap sourceBitmap;
    /**
     * Filled in onCreateView in the order breast, waist, seat, face; updateToolSelection indexes
     * it by that order.
     */
    public List<ToolItem> toolItems;
    /*circle view radius*/
    public float circleRadius;
    public RelativeLayout waistWrap, seatWrap, boobsWrap, faceWrap, resetWrap;
    /**
     * Every GL runnable here checks it for null and does nothing while it is unset. onDestroy
     * releases it and sets it back to null.
     */
    public CGEDeformFilterWrapper deformFilter;
    /**
     * Overlay shown while a capture runs; onPostExecute hides it again.
     */
    public RelativeLayout loadingView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before the window gets content, which is why the window is
        // configured before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.0f);
        View view = inflater.inflate(R.layout.beauty_layout, container, false);
        // The range -20..20 is only a default: each tool tap sets its own range before the bar is
        // shown.
        degreeSeekBar = view.findViewById(R.id.intensityTwoDirection);
        degreeSeekBar.setRange(-20, 20);
        photoEditorView = view.findViewById(R.id.photoEditorView);
        // The GL view renders the deformed image, and its render viewport gives the width and
        // height passed to every deform call.
        glSurface = photoEditorView.getGLSurfaceView();
        loadingView = view.findViewById(R.id.loadingView);


        boobsIcon = view.findViewById(R.id.boobs);
        boobsWrap = view.findViewById(R.id.wrapBoobs);
        boobsWrap.setOnClickListener(onClickListener);
        boobsLabel = view.findViewById(R.id.tvBoobs);

        waistIcon = view.findViewById(R.id.waist);
        waistWrap = view.findViewById(R.id.wrapWaist);
        waistWrap.setOnClickListener(onClickListener);
        waistLabel = view.findViewById(R.id.tvWaist);


        resetWrap = view.findViewById(R.id.resetWaist);
        resetWrap.setOnClickListener(onClickListener);

        seatIcon = view.findViewById(R.id.seat);
        seatWrap = view.findViewById(R.id.wrapHip);
        seatWrap.setOnClickListener(onClickListener);
        seatLabel = view.findViewById(R.id.tvSeat);

        faceIcon = view.findViewById(R.id.face);
        faceWrap = view.findViewById(R.id.wrapFace);
        faceWrap.setOnClickListener(onClickListener);
        faceLabel = view.findViewById(R.id.tvFace);
        magicLayout = view.findViewById(R.id.magicLayout);
        // Used only as the parent passed when inflating the instruction layouts, so their layout
        // params resolve against it without attaching them.
        contentParent = view.findViewById(android.R.id.content);

        smoothSeekBar = view.findViewById(R.id.intensitySmooth);
        smoothSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Order matters: index 0 breast, 1 waist, 2 seat, 3 face, matching the positions that
        // onClickListener passes to updateToolSelection.
        toolItems = new ArrayList<>();
        toolItems.add(new ToolItem(boobsIcon, boobsLabel, R.drawable.boobs, R.drawable.boobs_selected));
        toolItems.add(new ToolItem(waistIcon, waistLabel, R.drawable.waist, R.drawable.waist_selected));
        toolItems.add(new ToolItem(seatIcon, seatLabel, R.drawable.seat, R.drawable.seat_selected));
        toolItems.add(new ToolItem(faceIcon, faceLabel, R.drawable.beauty_face, R.drawable.beauty_face_selected));


        // The bar calls start, then changed any number of times, then end. onScrollStart records
        // each sticker's radius and center, so the changed callback only reads stored values.
        degreeSeekBar.setScrollingListener(new DegreeSeekBar.ScrollListener() {
            @Override
            public void onScrollStart() {
                // Casts every sticker to DeformSticker, so only DeformSticker instances may be in
                // photoEditorView while a degree tool is active.
                for (Sticker sticker : photoEditorView.getStickers()) {
                    DeformSticker deformSticker = (DeformSticker) sticker;
                    RectF bounds = deformSticker.getBounds();

                    // Types 0, 1 and 4 (the breast circles and the face sticker) take a horizontal
                    // size, and type 2 (hip) a vertical one. The value is the sum of the two edge
                    // coordinates; for example, bounds left 0 and right 120 give radius 120.
                    switch (deformSticker.type) {
                        case 0:
                        case 1:
                        case 4:
                            deformSticker.radius = (int) (bounds.left + bounds.right);
                            break;
                        case 2:
                            deformSticker.radius = (int) (bounds.top + bounds.bottom);
                            break;
                        default:
                            break;
                    }

                    // computeCenter fills the point, which then goes through the sticker's
                    // mapPoints with two scratch arrays before being stored, so onScrollChanged
                    // reads a ready center.
                    PointF center = new PointF();
                    deformSticker.computeCenter(center);

                    deformSticker.mapPoints(center, new float[2], new float[2]);
                    deformSticker.center = center;
                }
            }

            @Override
            public void onScrollChanged(final int degrees) {

                // Width and height are read once on the UI thread and captured as finals for the
                // GL runnable.
                final Viewport viewport = glSurface.getRenderViewport();
                final float width = viewport.width;
                final float height = viewport.height;
                Runnable deformRunnable;
                // Codes match those set in onClickListener: 9 hip, 7 breast, 3 waist, 4 face. The
                // waist case queues nothing, and the waist tap hides this bar.
                switch (selectedTool) {
                    case 9:
                        deformRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (deformFilter == null) {
                                    return;
                                }


                                // Each change first undoes the earlier deformation and then
                                // applies |degrees| steps afresh. The picture therefore depends
                                // only on the current bar position, not on the path the bar took.
                                deformFilter.restore();

                                for (Sticker sticker : photoEditorView.getStickers()) {
                                    DeformSticker deformSticker = (DeformSticker) sticker;
                                    PointF center = deformSticker.center;

                                    final RectF dstRect = new RectF();
                                    final RectF bounds = deformSticker.getBounds();
                                    // Maps the sticker rectangle through its matrix into dstRect,
                                    // giving the on-screen edges to push.
                                    deformSticker.matrix.mapRect(dstRect, bounds); // get position on screen

                                    // Each step moves both sides by 40 px at the center's height
                                    // with strength 0.01. Positive degrees drag the right edge
                                    // right and the left edge left, widening; negative degrees
                                    // reverse both. For example, degrees 5 gives 5 iterations and
                                    // 10 forwardDeform calls.
                                    for (int i = 0; i < Math.abs(degrees); i++) {
                                        if (degrees > 0) {
                                            Log.e("mylog", "run: ");
                                            deformFilter.forwardDeform(dstRect.right - 20.0f, center.y, dstRect.right + 20.0f, center.y, width, height, deformSticker.radius, 0.01f);
                                            deformFilter.forwardDeform(dstRect.left + 20.0f, center.y, dstRect.left - 20.0f, center.y, width, height, deformSticker.radius, 0.01f);
                                        } else {
                                            Log.e("mylog", "run:222 ");
                                            deformFilter.forwardDeform(dstRect.right + 20.0f, center.y, dstRect.right - 20.0f, center.y, width, height, deformSticker.radius, 0.01f);
                                            deformFilter.forwardDeform(dstRect.left - 20.0f, center.y, dstRect.left + 20.0f, center.y, width, height, deformSticker.radius, 0.01f);
                                        }

                                    }
                                }
                            }
                        };
                        // Deform calls are handed to the GL surface's thread rather than run on
                        // the UI thread.
                        glSurface.runOnGLThread(true, deformRunnable);
                        break;
                    case 7:
                        deformRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (deformFilter == null) {
                                    return;
                                }

                                // Same restore-then-replay rule as the hip case, so moving the bar
                                // back to 0 leaves the restored image.
                                deformFilter.restore();

                                for (Sticker sticker : photoEditorView.getStickers()) {
                                    DeformSticker deformSticker = (DeformSticker) sticker;
                                    PointF center = deformSticker.center;
                                    Log.i("CURRENT", degrees + "");
                                    // Positive degrees bloat around each sticker's center and
                                    // negative ones wrinkle it, each step with half the sticker
                                    // width as radius and strength 0.03. Degrees 0 runs no step.
                                    // Both breast stickers get the same number of steps.
                                    for (int i = 0; i < Math.abs(degrees); i++) {
                                        if (degrees > 0) {
                                            deformFilter.bloatDeform(center.x, center.y, width, height, sticker.getWidth() / 2, 0.03f);
                                        } else if (degrees < 0) {
                                            deformFilter.wrinkleDeform(center.x, center.y, width, height, sticker.getWidth() / 2, 0.03f);
                                        }
                                    }
                                }
                            }
                        };
                        glSurface.runOnGLThread(true, deformRunnable);
                        break;
                    case 3:
                        break;
                    case 4:
                        deformRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (deformFilter == null) {
                                    return;
                                }


                                deformFilter.restore();

                                for (Sticker sticker : photoEditorView.getStickers()) {
                                    DeformSticker deformSticker = (DeformSticker) sticker;
                                    PointF center = deformSticker.center;

                                    final RectF dstRect = new RectF();
                                    final RectF bounds = deformSticker.getBounds();
                                    deformSticker.matrix.mapRect(dstRect, bounds); // get position on screen
                                    // Half the radius recorded in onScrollStart is how far each
                                    // point is dragged sideways, while the full radius is the area
                                    // each push affects.
                                    int radius = deformSticker.radius / 2;
                                    // Three points per side, from the top corner down to
                                    // mid-height. Example: dstRect 100..300 wide and 50..250 tall
                                    // with center.x 200 gives midLeftX 150, leftX 125, midY 150,
                                    // upperY 100, midRightX 250 and rightX 275.
                                    float midLeftX = (dstRect.left + center.x) / 2f;
                                    float leftX = dstRect.left + (midLeftX - dstRect.left) / 2f;
                                    float midY = (dstRect.bottom + dstRect.top) / 2f;
                                    float upperY = (midY - dstRect.top) / 2f + dstRect.top;
                                    float midRightX = (center.x + dstRect.right) / 2f;
                                    float rightX = dstRect.right - (dstRect.right - midRightX) / 2f;


                                    // Positive degrees drag every point toward the middle,
                                    // narrowing; negative degrees push them outward. Strength
                                    // grows from 0.002 at the top corners to 0.007 at mid-height,
                                    // so the middle of each side moves most, with six pushes per
                                    // step.
                                    for (int i = 0; i < Math.abs(degrees); i++) {
                                        if (degrees > 0) {
                                            deformFilter.forwardDeform(dstRect.right, dstRect.top, dstRect.right - radius, dstRect.top, width, height, deformSticker.radius, 0.002f);
                                            deformFilter.forwardDeform(rightX, upperY, rightX - radius, upperY, width, height, deformSticker.radius, 0.005f);
                                            deformFilter.forwardDeform(midRightX, midY, midRightX - radius, midY, width, height, deformSticker.radius, 0.007f);

                                            deformFilter.forwardDeform(dstRect.left, dstRect.top, dstRect.left + radius, dstRect.top, width, height, deformSticker.radius, 0.002f);
                                            deformFilter.forwardDeform(leftX, upperY, leftX + radius, upperY, width, height, deformSticker.radius, 0.005f);
                                            deformFilter.forwardDeform(midLeftX, midY, midLeftX + radius, midY, width, height, deformSticker.radius, 0.007f);
                                        } else {
                                            deformFilter.forwardDeform(dstRect.right, dstRect.top, dstRect.right + radius, dstRect.top, width, height, deformSticker.radius, 0.002f);
                                            deformFilter.forwardDeform(rightX, upperY, rightX + radius, upperY, width, height, deformSticker.radius, 0.005f);
                                            deformFilter.forwardDeform(midRightX, midY, midRightX + radius, midY, width, height, deformSticker.radius, 0.007f);

                                            deformFilter.forwardDeform(dstRect.left, dstRect.top, dstRect.left - radius, dstRect.top, width, height, deformSticker.radius, 0.002f);
                                            deformFilter.forwardDeform(leftX, upperY, leftX - radius, upperY, width, height, deformSticker.radius, 0.005f);
                                            deformFilter.forwardDeform(midLeftX, midY, midLeftX - radius, midY, width, height, deformSticker.radius, 0.007f);

                                        }


                                    }
                                }

                            }
                        };
                        glSurface.runOnGLThread(true, deformRunnable);
                        break;

                }
            }

            @Override
            public void onScrollEnd() {
                // Requests a fresh frame once scrolling ends.
                glSurface.requestRender();
            }
        });

        Drawable rightBottomDrawable = getContext().getDrawable(R.drawable.sticker_ic_scale_white_18dp);
        Drawable leftBottomDrawable = getContext().getDrawable(R.drawable.sticker_ic_scale_white_18dp);

        StickerIcon rightBottomZoom = new StickerIcon(rightBottomDrawable, 3, "ZOOM");
        rightBottomZoom.iconEvent = new ZoomIconEvent();
        StickerIcon leftBottomZoom = new StickerIcon(leftBottomDrawable, 2, "ZOOM");
        leftBottomZoom.iconEvent = new ZoomIconEvent();
        // Both icons carry a ZoomIconEvent. setIcons hands them to the editor view, and showIcons
        // is then turned off.
        photoEditorView.setIcons(Arrays.asList(rightBottomZoom, leftBottomZoom));
        photoEditorView.setBackgroundColor(Color.BLACK);
        photoEditorView.showIcons = false;
        photoEditorView.invalidate();
        // needsRedraw together with postInvalidate asks for another draw pass after the color and
        // icon changes.
        photoEditorView.needsRedraw = true;
        photoEditorView.postInvalidate();

        // Only the double-tap and touch callbacks do work; the remaining sticker callbacks have
        // empty bodies.
        photoEditorView.stickerListener = new StickerEvents.Listener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onTouchDown(float x, float y) {
                // Seeds the drag origin, so the first move deforms from the touch-down point.
                lastX = x;
                lastY = y;
            }

            @Override
            public void onTouchMove(final float x, final float y) {
                // Free drag: each move pushes the image from the previous touch point to the
                // current one with radius 200 and strength 0.02.
                final Viewport viewport = glSurface.getRenderViewport();
                final float width = viewport.width;
                final float height = viewport.height;
                // The start point is copied into finals before lastX and lastY are overwritten, so
                // the GL runnable, which runs later, still uses the segment as it was when queued.
                // Example: down at (100,100) and a move to (110,105) queue that segment, and the
                // next move starts from (110,105).
                final float startX = lastX;
                final float startY = lastY;
                glSurface.runOnGLThread(true, new Runnable() {
                    @Override
                    public void run() {
                        if (deformFilter != null) {
                            deformFilter.forwardDeform(startX, startY, x, y, width, height, 200.f, 0.02f);
                        }
                    }
                });
                lastX = x;
                lastY = y;
            }

            @Override
            public void onTouchEnd(float x, float y) {

            }

            @Override
            public void onTouchUp() {

            }
        };

        compareView = view.findViewById(R.id.compare);
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Returning true for ACTION_DOWN keeps the touch stream coming so that ACTION_UP
                // arrives. The GL surface is transparent while the button is held and opaque again
                // on release.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        photoEditorView.getGLSurfaceView().setAlpha(0.0f);

                        break;
                    case MotionEvent.ACTION_UP:
                        photoEditorView.getGLSurfaceView().setAlpha(1.0f);
                        return false;

                    default:
                        break;
                }
                return true;
            }
        });


        view.findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves with closeAfterSave set, so the result goes to the host activity and the
                // dialog closes.
                new SaveImageTask(true).execute();
            }
        });
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without passing any result to the host.
                dismiss();
            }
        });


        // Runs when the GL surface is created. Setting the bitmap and queueing
        // DeformFilterInitializer on the GL thread wait for that point.
        FilterGLView.SurfaceCallback surfaceCallback = new FilterGLView.SurfaceCallback() {
            @Override
            public void onSurfaceCreated() {
                glSurface.setImageBitmap(sourceBitmap);
                glSurface.queueEvent(new DeformFilterInitializer(BeautyFragment.this));
            }
        };
        photoEditorView.imageView.setImageBitmap(sourceBitmap);
        // When the surface already has an image handler, the bitmap is set directly and the
        // callback is not registered, so no DeformFilterInitializer is queued on this path.
        if (photoEditorView.glSurfaceView.getImageHandler() != null) {
            photoEditorView.glSurfaceView.setImageBitmap(sourceBitmap);
        } else {
            photoEditorView.glSurfaceView.setSurfaceCreatedCallback(surfaceCallback);
        }
        // currentBitmap also starts as the source; later captures replace the image through
        // setImageSource.
        photoEditorView.currentBitmap = sourceBitmap;
        // Only above API 23, the editor view is resized to the GL render viewport and centered.
        // The work is posted so it runs on a later UI loop pass instead of during view creation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            photoEditorView.post(new Runnable() {
                @Override
                public void run() {
                    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            glSurface.getRenderViewport().width, glSurface.getRenderViewport().height);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    photoEditorView.setLayoutParams(lp);
                }
            });
        }
        // No tool is active at start: the degree bar, reset button, panel and loading overlay stay
        // hidden until a tool is tapped.
        degreeSeekBar.setVisibility(View.GONE);
        resetWrap.setVisibility(View.GONE);


        magicLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);


        return view;
    }


    public TextView waistLabel, seatLabel, faceLabel, boobsLabel;
    /**
     * The same object as photoEditorView.getGLSurfaceView(), cached in onCreateView.
     */
    public FilterGLView glSurface;

    public ViewGroup contentParent;

    public LinearLayout magicLayout;
    /**
     * Its signed value is both the number of deform steps and their direction.
     */
    public DegreeSeekBar degreeSeekBar;
    /**
     * Its progress is the strength written into the beautify filter config.
     */
    public SeekBar smoothSeekBar;
    public PhotoEditorView photoEditorView;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After release the field is set to null, so deform runnables that run later find null and
        // skip their work.
        if (deformFilter != null) {
            deformFilter.release(true);
            deformFilter = null;
        }

        // The GL release is queued only when an image handler exists, but the surface is paused in
        // every case.
        if (glSurface.imageHandler != null) {
            glSurface.queueEvent(new GlReleaseEvent(glSurface));
        }
        glSurface.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Type of parentHost; it declares no methods.
     */
    public interface ParentHost {
    }

    /**
     * Each degree tool follows the same order: optional first-use instructions, saveImage to
     * capture the earlier edits, then control visibility, seek range, the highlighted tool,
     * selectedTool, a bar reset and fresh stickers.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wrapBoobs:

                    // The instructions show while the preference key is true, and true is also the
                    // default when the key is absent. The dialog is not cancelable, so only its
                    // Done button closes it. The setup below runs at once without waiting for the
                    // dialog.
                    if (getContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_boob", true)) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View instructionView = inflater.inflate(R.layout.boobs_instruction, contentParent, false);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setView(instructionView);
                        final AlertDialog instructionDialog = builder.create();
                        instructionView.findViewById(R.id.btnDone).setOnClickListener(new BoobsDoneListener(BeautyFragment.this, instructionDialog));
                        instructionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        instructionDialog.show();
                    }

                    // The capture runs first, so the new tool's restore() works on an image that
                    // already holds the previous tool's result.
                    saveImage();
                    degreeSeekBar.setVisibility(View.VISIBLE);
                    // Breast uses ±30 steps. Two circle stickers of types 0 and 1 mark the two
                    // areas, and each is deformed separately by the bloat/wrinkle runnable.
                    degreeSeekBar.setRange(-30, 30);
                    resetWrap.setVisibility(View.GONE);
                    photoEditorView.setDrawCirclePoint(false);
                    updateToolSelection(0);
                    magicLayout.setVisibility(View.GONE);
                    selectedTool = 7;
                    degreeSeekBar.setCurrentDegrees(BASE_VALUE);
                    // Clearing first keeps the previous tool's markers out of this tool's deform
                    // loop.
                    photoEditorView.getStickers().clear();
                    photoEditorView.addSticker(new DeformSticker(getContext(), 0, getResources().getDrawable(R.drawable.circle)));
                    photoEditorView.addSticker(new DeformSticker(getContext(), 1, getResources().getDrawable(R.drawable.circle)));


                    break;
                case R.id.wrapWaist:

                    if (getContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_waise", true)) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View instructionView = inflater.inflate(R.layout.waise_instruction, contentParent, false);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setView(instructionView);
                        final AlertDialog instructionDialog = builder.create();
                        instructionView.findViewById(R.id.btnDone).setOnClickListener(new WaistDoneListener(BeautyFragment.this, instructionDialog));
                        instructionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        instructionDialog.show();
                    }

                    saveImage();
                    updateToolSelection(1);
                    magicLayout.setVisibility(View.GONE);
                    // Waist uses no stickers and no degree bar. Instead, a circle point of 20 dp
                    // radius is drawn and the reset button is shown.
                    photoEditorView.setHandlingSticker(null);
                    photoEditorView.setDrawCirclePoint(true);
                    resetWrap.setVisibility(View.VISIBLE);
                    degreeSeekBar.setVisibility(View.GONE);
                    selectedTool = 3;
                    degreeSeekBar.setCurrentDegrees(BASE_VALUE);
                    circleRadius = DisplayUtil.dp(getContext(), 20);
                    photoEditorView.setCircleRadius((int) circleRadius);
                    photoEditorView.getStickers().clear();

                    break;
                case R.id.resetWaist:
                    // Queued as a GL event only when the surface has an image handler; without
                    // one, the tap does nothing.
                    Runnable resetRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (deformFilter != null) {
                                deformFilter.restore();
                                glSurface.requestRender();
                            }
                        }
                    };
                    if (glSurface.imageHandler != null) {
                        glSurface.queueEvent(new GlRunnableEvent(glSurface, resetRunnable, true));
                    }
                    break;
                case R.id.wrapHip:

                    if (getContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_hip", true)) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View instructionView = inflater.inflate(R.layout.hip_instruction, contentParent, false);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setView(instructionView);
                        final AlertDialog instructionDialog = builder.create();
                        instructionView.findViewById(R.id.btnDone).setOnClickListener(new HipDoneListener(BeautyFragment.this, instructionDialog));
                        instructionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        instructionDialog.show();
                    }

                    saveImage();
                    degreeSeekBar.setVisibility(View.VISIBLE);
                    // Hip also uses ±30 steps, with one sticker of type 2 whose vertical size
                    // becomes its radius in onScrollStart.
                    degreeSeekBar.setRange(-30, 30);
                    resetWrap.setVisibility(View.GONE);

                    photoEditorView.setDrawCirclePoint(false);
                    updateToolSelection(2);
                    degreeSeekBar.setCurrentDegrees(BASE_VALUE);
                    selectedTool = 9;
                    photoEditorView.getStickers().clear();
                    photoEditorView.addSticker(new DeformSticker(getContext(), 2, getResources().getDrawable(R.drawable.hip_1)));

                    break;

                case R.id.wrapFace:

                    if (getContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_face", true)) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View instructionView = inflater.inflate(R.layout.chin_instruction, contentParent, false);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setView(instructionView);
                        final AlertDialog instructionDialog = builder.create();
                        instructionView.findViewById(R.id.btnDone).setOnClickListener(new FaceDoneListener(BeautyFragment.this, instructionDialog));
                        instructionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        instructionDialog.show();
                    }

                    saveImage();
                    degreeSeekBar.setVisibility(View.VISIBLE);
                    // Face uses a narrower ±15 range; with six pushes per step, its effect grows
                    // quickly.
                    degreeSeekBar.setRange(-15, 15);
                    resetWrap.setVisibility(View.GONE);
                    photoEditorView.setDrawCirclePoint(false);
                    updateToolSelection(3);
                    selectedTool = 4;
                    magicLayout.setVisibility(View.GONE);
                    degreeSeekBar.setCurrentDegrees(BASE_VALUE);
                    photoEditorView.getStickers().clear();
                    photoEditorView.addSticker(new DeformSticker(getContext(), 4, getResources().getDrawable(R.drawable.chin)));

                    break;
            }
        }
    };

    /**
     * Starts a capture without closing. onPostExecute makes the captured bitmap the new source and
     * restores the filter.
     */
    public final void saveImage() {
        new SaveImageTask().execute();
    }

    /**
     * Last touch point from the sticker listener, written on the UI thread; onTouchMove reads it
     * as the start of each drag segment.
     */
    public float lastX, lastY;

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Applies only when the finger lifts, not on each progress change. Progress 0 gives an
        // empty config; otherwise, for example, 35 becomes "@beautify face 1 35 640". The number
        // is passed as a String, so MessageFormat adds no grouping separators to it.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            String filterConfig = smoothSeekBar.getProgress() == 0 ? "" : MessageFormat.format("@beautify face 1 {0} 640", smoothSeekBar.getProgress() + "");
            if (smoothSeekBar.getProgress() == 0) {
                glSurface.setFilterWithConfig(filterConfig); // remove filter
            } else {
                glSurface.setFilterWithConfig(filterConfig);
            }


        }
    };


    /**
     * Captures the GL render as a bitmap off the UI thread. Then, on the UI thread, it installs
     * the bitmap as the new source and optionally hands it to the host and closes.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * False for the no-argument constructor used by tool taps; true only from the save button.
         */
        public boolean closeAfterSave;

        public SaveImageTask() {

        }

        public SaveImageTask(boolean closeAfterSave) {
            this.closeAfterSave = closeAfterSave;
        }

        @SuppressLint("WrongThread")
        @Override
        public Bitmap doInBackground(Void... params) {
            // A one-element array lets SaveCallback hand the bitmap back while the local stays
            // effectively final.
            final Bitmap[] bitmaps = {null};

            photoEditorView.requestBitmap(new SaveCallback(this, bitmaps));

            // Polls every 100 ms until the callback has filled the slot. An interrupt is printed
            // and polling continues, so the method only returns a non-null bitmap.
            while (bitmaps[0] == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return bitmaps[0];
        }

        @Override
        public void onPreExecute() {
            // Blocks touches on the dialog while the capture runs, so no new gesture changes the
            // picture being read.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // The captured bitmap already contains the deformation and becomes the editor's image
            // source.
            photoEditorView.setImageSource(result);
            loadingView.setVisibility(View.GONE);
            // Any exception from restoring touch is swallowed, so the rest of onPostExecute still
            // runs.
            try {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // 恢复可以touch
            } catch (Exception e) {

            }

            // The restore is queued on the GL thread after setImageSource, and skipped when the
            // surface has no image handler.
            SaveCompleteRunnable saveCompleteRunnable = new SaveCompleteRunnable(this);
            if (glSurface.imageHandler != null) {
                glSurface.queueEvent(new GlRunnableEvent(glSurface, saveCompleteRunnable, true));
            }
            if (closeAfterSave) {
                // parentHost must be an EditImageActivity here, or the cast throws. Its editor
                // gets the result and its mode returns to NONE before the dialog closes.
                EditImageActivity editImageActivity = (EditImageActivity) parentHost;
                editImageActivity.photoEditorView.setImageSource(result);
                editImageActivity.mode = EditMode.NONE;
                dismiss();
            }
        }
    }

    /**
     * Restores the deform filter once the capture is the new source, so that the deformation now
     * in the source is not applied twice.
     */
    public class SaveCompleteRunnable implements Runnable {

        public SaveCompleteRunnable(SaveImageTask task) {
        }

        @Override
        public void run() {
            // Runs on the GL thread through GlRunnableEvent; a null filter leaves nothing to
            // restore.
            if (deformFilter != null) {
                deformFilter.restore();
            }
        }
    }

    /**
     * Pairs a tool's icon and label with its normal and selected drawables, so updateToolSelection
     * can switch them together.
     */
    public class ToolItem {
        public ImageView icon;
        public TextView label;
        public int normalResId, selectedResId;

        public ToolItem(ImageView icon, TextView label, int normalResId, int selectedResId) {
            this.normalResId = normalResId;
            this.selectedResId = selectedResId;
            this.icon = icon;
            this.label = label;
        }
    }

    /*Update tool selection icon*/
    public final void updateToolSelection(int position) {
        // Gives the entry at position its selected drawable and accent text, and every other entry
        // its normal drawable and white text. A position outside 0..3 leaves all four normal.
        for (int i = 0; i < toolItems.size(); i++) {
            ToolItem item = toolItems.get(i);
            if (i == position) {
                item.icon.setImageResource(item.selectedResId);
                item.label.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                item.icon.setImageResource(item.normalResId);
                item.label.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as sourceBitmap,
        // parentHost and deformFilter outlive activity recreation while views are rebuilt.
        setRetainInstance(true);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so the full-size layout and black background set here
        // replace the transparent background set there.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

}
