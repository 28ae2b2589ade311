package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanning frame drawn over the camera preview: a centred square (two thirds of the width)
 * with a dimmed outside. getScanBoxAreaRect maps the square onto a camera frame of the given size.
 */
public class ScanBoxView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();

    public ScanBoxView(Context context) {
        this(context, null);
    }

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
    }

    /** The square in this view's coordinates. */
    public Rect getScanBoxRect() {
        int w = getWidth();
        int h = getHeight();
        int side = w * 2 / 3;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The square scaled onto a (portrait) camera frame of cameraWidth x cameraHeight pixels. A view
     * that is not laid out yet gives the whole frame.
     */
    public Rect getScanBoxAreaRect(int cameraWidth, int cameraHeight) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return new Rect(0, 0, cameraWidth, cameraHeight);
        }
        Rect box = getScanBoxRect();
        return new Rect(box.left * cameraWidth / getWidth(), box.top * cameraHeight / getHeight(),
                box.right * cameraWidth / getWidth(), box.bottom * cameraHeight / getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect box = getScanBoxRect();
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, box.top, maskPaint);
        canvas.drawRect(0, box.bottom, w, h, maskPaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, maskPaint);
        canvas.drawRect(box.right, box.top, w, box.bottom, maskPaint);
        canvas.drawRect(box, borderPaint);
    }
}
