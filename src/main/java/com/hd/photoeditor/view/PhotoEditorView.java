/*
 * Stacks a plain ImageView under a FilterGLView, both filling the layout, and paints stickers,
 * corner icons and a touch circle over them in dispatchDraw. On each down, onTouchEvent decides
 * whether the gesture belongs to an icon, the topmost sticker under the finger or the background,
 * and routes its moves and lift the same way. Sticker drags change the sticker's matrix directly;
 * everything else goes to the icon's event or the listener. lastX and lastY, shared by dragging
 * and the circle, hold the last handled event's point.
 */
package com.hd.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.photo.editor.feature.sticker.Sticker;
import app.photo.editor.feature.sticker.StickerEvents;
import app.photo.editor.feature.sticker.StickerIcon;
import gl.render.view.FilterGLView;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo under the GL view that edits it, with the stickers drawn over both. A touch on a
 * sticker drags it; a touch elsewhere goes to the listener.
 */
public class PhotoEditorView extends RelativeLayout {

    public ImageView imageView;
    public FilterGLView glSurfaceView;
    /**
     * showIcons gates both icon drawing and icon hit tests; fingerDown is true from down to up,
     * and the circle shows only while it and drawCirclePoint are both set.
     */
    public boolean showIcons, needsRedraw, drawCirclePoint, fingerDown;
    public StickerEvents.Listener stickerListener;
    public Bitmap currentBitmap;
    public List<Sticker> stickers = new ArrayList<>();
    public List<StickerIcon> icons = new ArrayList<>();
    /**
     * handlingSticker receives icons and zooms, draggedSticker is the sticker of the current
     * gesture (null off stickers), and lastDownSticker with lastDownTime back double-tap
     * detection.
     */
    public Sticker handlingSticker, draggedSticker, lastDownSticker;
    public StickerIcon currentIcon;
    public int circleRadius;
    public float downX, downY, lastX, lastY;
    public long lastDownTime;
    public Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // Child order sets stacking: the ImageView, added first, is drawn under the GL view, so
        // making the GL view transparent reveals it.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        glSurfaceView = new FilterGLView(context, null);
        addView(glSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(3);
    }

    public FilterGLView getGLSurfaceView() {
        return glSurfaceView;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void addSticker(Sticker sticker) {
        // Centres the sticker's unmapped box in the view, replacing any earlier matrix: a 100x50
        // sticker in a 400x300 view is translated to (150, 125).
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        // The listener is called without a null check, so it has to be set before stickers are
        // added.
        stickerListener.onStickerAdded(sticker);
        invalidate();
    }

    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    public void setIcons(List<StickerIcon> icons) {
        // Keeps the caller's list object itself, so later changes to that list show on the next
        // draw.
        this.icons = icons;
        invalidate();
    }

    public void setDrawCirclePoint(boolean draw) {
        drawCirclePoint = draw;
        invalidate();
    }

    public void setCircleRadius(int radius) {
        // No invalidate: the new radius shows on the next redraw, such as the next touch.
        circleRadius = radius;
    }

    public void setImageSource(Bitmap bitmap) {
        currentBitmap = bitmap;
        // Only the GL view is updated; the ImageView under it is set separately by callers.
        glSurfaceView.setImageBitmap(bitmap);
    }

    public void requestBitmap(FilterGLView.ResultCallback callback) {
        // The callback runs on the GL thread, because FilterGLView queues the read there.
        glSurfaceView.getResultBitmap(callback);
    }

    /*Where an icon sits on the handling sticker*/
    public PointF iconPoint(StickerIcon icon) {
        RectF rect = new RectF();
        handlingSticker.matrix.mapRect(rect, handlingSticker.getBounds());
        // position % 2 picks the side and position < 2 the top row, so 3 is right-bottom. The box
        // is the axis-aligned bounds of the mapped sticker, so on a rotated sticker icons sit on
        // that box's corners.
        return new PointF(icon.position % 2 == 0 ? rect.left : rect.right, icon.position < 2 ? rect.top : rect.bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, so stickers, icons and the circle paint over the photo and the GL
        // output.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showIcons && handlingSticker != null) {
            for (StickerIcon icon : icons) {
                PointF p = iconPoint(icon);
                // Half sizes centre each icon drawable on its corner point.
                int w = icon.drawable.getIntrinsicWidth() / 2, h = icon.drawable.getIntrinsicHeight() / 2;
                icon.drawable.setBounds((int) p.x - w, (int) p.y - h, (int) p.x + w, (int) p.y + h);
                icon.drawable.draw(canvas);
            }
        }
        if (drawCirclePoint && fingerDown) {
            // Drawn at the last handled touch point, so it follows the finger during moves.
            canvas.drawCircle(lastX, lastY, circleRadius, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stickerListener == null) {
            // Returning false without a listener leaves the touch unconsumed and tracks no
            // gesture.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                fingerDown = true;
                currentIcon = null;
                if (showIcons && handlingSticker != null) {
                    for (StickerIcon icon : icons) {
                        PointF p = iconPoint(icon);
                        // The hit radius is the icon's full intrinsic width, twice its drawn
                        // half-width: a 48 px icon takes touches up to 48 px from its corner
                        // point. With no break, the last matching icon in the list wins.
                        if (Math.hypot(x - p.x, y - p.y) <= icon.drawable.getIntrinsicWidth()) {
                            currentIcon = icon;
                        }
                    }
                }
                draggedSticker = null;
                // No break here either: the last sticker containing the point wins, which is the
                // one drawn on top.
                for (Sticker sticker : stickers) {
                    if (sticker.contains(x, y)) {
                        draggedSticker = sticker;
                    }
                }
                // An icon hit outranks a sticker, and a sticker outranks the background, for the
                // whole gesture.
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionDown(this, event);
                } else if (draggedSticker != null) {
                    handlingSticker = draggedSticker;
                    stickerListener.onStickerTouchedDown(draggedSticker);
                    // A double tap is a down on the same sticker within the system double-tap
                    // timeout of the previous sticker down; downs off stickers leave
                    // lastDownSticker as it was.
                    if (draggedSticker == lastDownSticker && event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        stickerListener.onStickerDoubleTapped(draggedSticker);
                    }
                    lastDownSticker = draggedSticker;
                    lastDownTime = event.getEventTime();
                } else {
                    stickerListener.onTouchDown(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (draggedSticker != null) {
                    // Moves by the delta from the previous event; the down already set lastX and
                    // lastY, so the first move measures from the down point.
                    draggedSticker.matrix.postTranslate(x - lastX, y - lastY);
                } else {
                    stickerListener.onTouchMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                fingerDown = false;
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                } else if (draggedSticker == null) {
                    stickerListener.onTouchEnd(x, y);
                } else if (x == downX && y == downY) {
                    stickerListener.onStickerClicked(draggedSticker);
                } else {
                    stickerListener.onStickerDragFinished(draggedSticker);
                }
                // Sent after every lift, whichever branch handled it.
                stickerListener.onTouchUp();
                break;
        }
        // Updated after the switch so that each move's delta above still sees the previous point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
