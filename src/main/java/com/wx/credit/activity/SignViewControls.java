/*
 * Signature pad view. The stroke in progress is kept as a path and drawn live; on finger up it is
 * painted into an offscreen bitmap, which onDraw draws beneath the current path. The edit flag
 * records whether anything was drawn since construction or the last clear, and getSignBitmap hands
 * out a copy only in that case.
 */
package com.wx.credit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class SignViewControls extends View {
    public boolean edit;
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public SignViewControls(Context context, int width, int height) {
        super(context);
        // The size is fixed at construction; max with 1 keeps createBitmap from failing on zero,
        // e.g. a 0 x 300 request gives a 1 x 300 bitmap.
        cacheBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    public Bitmap getSignBitmap() {
        // Returns a copy, so later strokes or clears don't change the returned image; null when
        // nothing has been drawn.
        return edit ? cacheBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    public void clear() {
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        path.reset();
        edit = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the last point as the control point and ends at the midpoint to smooth the
                // line, e.g. last (10,10) and now (20,30) end the segment at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                edit = true;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // The finished stroke is baked into the bitmap and the path emptied, so the path
                // only ever holds the stroke in progress.
                cacheCanvas.drawPath(path, paint);
                path.reset();
                edit = true;
                break;
        }
        // Kept as the control point for the next move.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events keep arriving.
        return true;
    }
}
