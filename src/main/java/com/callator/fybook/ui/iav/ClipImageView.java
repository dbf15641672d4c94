package com.callator.fybook.ui.iav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that the user pans with one finger and zooms with two. With a crop window
 * (setCropWindowSize) the image always covers the window in the middle of the view, and
 * getCropBitmapWithZip cuts out what the window shows; with none (0, 0) the image fits the view,
 * and a swipe that pulls an edge of the image into the view calls the OnBoundListener with that
 * edge's bit (1 left, 2 top, 4 right, 8 bottom).
 */
public class ClipImageView extends AppCompatImageView {
    public static final int TO_LEFT = 0x0001;
    public static final int TO_TOP = 0x0002;
    public static final int TO_RIGHT = 0x0004;
    public static final int TO_BOTTOM = 0x0008;
    private static final float BOUND_PX = 30;
    private static final int MAX_SIDE = 1024;

    /** The image as first shown; getCropBitmapWithZip returns it while the user hasn't moved it. */
    public Bitmap m_bitmap = null;
    private int m_nCropW = 0, m_nCropH = 0;
    private final Matrix m_matrix = new Matrix();
    private boolean m_bMoved = false;
    private float m_fLastX, m_fLastY;
    private ScaleGestureDetector m_scale;
    private OnBoundListener m_onBound = null;
    private final Paint m_paint = new Paint();

    public interface OnBoundListener {
        boolean onBound(int direction); // true: the swipe is used up
    }

    public ClipImageView(Context context) {
        super(context);
        Init(context);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        setScaleType(ScaleType.MATRIX);
        m_scale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                m_matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                m_bMoved = true;
                setImageMatrix(m_matrix);
                return true;
            }
        });
    }

    public void setOnBoundListener(OnBoundListener listener) {
        m_onBound = listener;
    }

    public void setCropWindowSize(int w, int h) {
        m_nCropW = Math.max(w, 0);
        m_nCropH = Math.max(h, 0);
        Fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        m_bMoved = false;
        Fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Fit();
    }

    private boolean HasCrop() {
        return m_nCropW > 0 && m_nCropH > 0;
    }

    /** The crop window in the view, or the whole view without one. */
    private RectF Window() {
        float w = getWidth(), h = getHeight();
        if (!HasCrop()) return new RectF(0, 0, w, h);
        float k = Math.min(1, Math.min(w / m_nCropW, h / m_nCropH)), cw = m_nCropW * k, ch = m_nCropH * k;
        return new RectF((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
    }

    private RectF ImageRect() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m_matrix.mapRect(r);
        return r;
    }

    /** Centres the image: covering the crop window, or fitting in the view. */
    private void Fit() {
        Drawable d = getDrawable();
        m_matrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF win = Window();
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float s = HasCrop() ? Math.max(win.width() / dw, win.height() / dh)
                    : Math.min(win.width() / dw, win.height() / dh);
            m_matrix.postScale(s, s);
            m_matrix.postTranslate(win.centerX() - dw * s / 2, win.centerY() - dh * s / 2);
        }
        setImageMatrix(m_matrix);
        invalidate();
    }

    /** Keeps the crop window covered: at least its size, with no gap at an edge. */
    private void KeepCovered() {
        RectF win = Window(), img = ImageRect();
        float s = Math.max(win.width() / img.width(), win.height() / img.height());
        if (s > 1) {
            m_matrix.postScale(s, s, win.centerX(), win.centerY());
            img = ImageRect();
        }
        float dx = 0, dy = 0;
        if (img.left > win.left) dx = win.left - img.left;
        else if (img.right < win.right) dx = win.right - img.right;
        if (img.top > win.top) dy = win.top - img.top;
        else if (img.bottom < win.bottom) dy = win.bottom - img.bottom;
        m_matrix.postTranslate(dx, dy);
        setImageMatrix(m_matrix);
    }

    /** The edges of the image pulled more than BOUND_PX into the view. */
    private int Bounds() {
        RectF img = ImageRect();
        int n = 0;
        if (img.left > BOUND_PX) n |= TO_LEFT;
        if (img.top > BOUND_PX && img.height() > getHeight()) n |= TO_TOP;
        if (img.right < getWidth() - BOUND_PX) n |= TO_RIGHT;
        if (img.bottom < getHeight() - BOUND_PX && img.height() > getHeight()) n |= TO_BOTTOM;
        return n;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        m_scale.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fLastX = event.getX();
                m_fLastY = event.getY();
                super.onTouchEvent(event); // for the long click
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !m_scale.isInProgress()) {
                    float dx = event.getX() - m_fLastX, dy = event.getY() - m_fLastY;
                    if (Math.abs(dx) + Math.abs(dy) > 2) {
                        cancelLongPress();
                        m_matrix.postTranslate(dx, dy);
                        m_bMoved = true;
                        setImageMatrix(m_matrix);
                    }
                }
                m_fLastX = event.getX();
                m_fLastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int n = event.getActionIndex() == 0 ? 1 : 0;
                m_fLastX = event.getX(n);
                m_fLastY = event.getY(n);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                if (HasCrop()) KeepCovered();
                else {
                    int nBound = Bounds();
                    if (nBound != 0 && m_onBound != null && m_onBound.onBound(nBound)) return true;
                    if (nBound != 0) Fit();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!HasCrop()) return;
        RectF win = Window();
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(win, Path.Direction.CW);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(0x99000000);
        canvas.drawPath(outside, m_paint);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(3);
        m_paint.setColor(Color.WHITE);
        canvas.drawRect(win, m_paint);
    }

    /**
     * What the crop window (without one, the view) shows, at the crop window's size, or at most
     * MAX_SIDE pixels a side without one. m_bitmap itself while the user hasn't moved it; null
     * with no image.
     */
    public Bitmap getCropBitmapWithZip() {
        Drawable d = getDrawable();
        if (d == null) return null;
        if (!m_bMoved && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == m_bitmap) return m_bitmap;
        RectF win = Window();
        int w = Math.round(win.width()), h = Math.round(win.height());
        if (w <= 0 || h <= 0) return null;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.translate(-win.left, -win.top);
        canvas.concat(m_matrix);
        d.draw(canvas);
        int zw = w, zh = h;
        if (HasCrop()) {
            zw = m_nCropW;
            zh = m_nCropH;
        } else if (Math.max(w, h) > MAX_SIDE) {
            float s = (float) MAX_SIDE / Math.max(w, h);
            zw = Math.round(w * s);
            zh = Math.round(h * s);
        }
        return (zw == w && zh == h) ? bmp : Bitmap.createScaledBitmap(bmp, zw, zh, true);
    }
}
