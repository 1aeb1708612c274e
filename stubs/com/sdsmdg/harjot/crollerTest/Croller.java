// Stand-in for Croller (com.sdsmdg.harjot.crollerTest.Croller), a round knob view that no registry
// here serves. It keeps its progress between min and max, draws it as an arc over 270 degrees with
// an indicator and a centre label, changes it when dragged round and tells its listeners.
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Croller extends View {
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;
    private static final int STEPS = 10;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private String label = "";
    private float labelSize = 40;
    private int labelColor = Color.WHITE;
    private int backCircleColor = Color.DKGRAY;
    private int mainCircleColor = Color.GRAY;
    private int progressPrimaryColor = Color.YELLOW;
    private int progressSecondaryColor = Color.LTGRAY;
    private int indicatorColor = Color.YELLOW;
    private float indicatorWidth = 7;
    private boolean isContinuous = true;
    private onProgressChangedListener progressChangedListener;
    private OnCrollerChangeListener crollerChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    /**
     * Unlike the library's Croller, which reads its knob settings from the layout's attributes,
     * this one passes attrs only to View, so labels, colours and limits take effect only through
     * the setters below.
     */
    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        int value = Math.max(min, Math.min(max, progress));
        if (value == this.progress) {
            return;
        }
        this.progress = value;
        invalidate();
        if (progressChangedListener != null) {
            progressChangedListener.onProgressChanged(value);
        }
        if (crollerChangeListener != null) {
            crollerChangeListener.onProgressChanged(this, value);
        }
    }

    public void setMin(int min) {
        this.min = min;
        setProgress(progress);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        setProgress(progress);
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setLabelSize(float labelSize) {
        this.labelSize = labelSize;
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        invalidate();
    }

    public void setBackCircleColor(int backCircleColor) {
        this.backCircleColor = backCircleColor;
        invalidate();
    }

    public void setMainCircleColor(int mainCircleColor) {
        this.mainCircleColor = mainCircleColor;
        invalidate();
    }

    public void setProgressPrimaryColor(int progressPrimaryColor) {
        this.progressPrimaryColor = progressPrimaryColor;
        invalidate();
    }

    public void setProgressSecondaryColor(int progressSecondaryColor) {
        this.progressSecondaryColor = progressSecondaryColor;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    /**
     * A continuous knob draws its progress as one arc; otherwise as STEPS separate segments.
     */
    public void setIsContinuous(boolean isContinuous) {
        this.isContinuous = isContinuous;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        progressChangedListener = listener;
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener listener) {
        crollerChangeListener = listener;
    }

    private float fraction() {
        return max > min ? (progress - min) / (float) (max - min) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float arcRadius = radius * 0.85f;
        float mainRadius = radius * 0.65f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backCircleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(mainCircleColor);
        canvas.drawCircle(cx, cy, mainRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.1f);
        arcBounds.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        float done = SWEEP_ANGLE * fraction();
        if (isContinuous) {
            paint.setColor(progressSecondaryColor);
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, paint);
            paint.setColor(progressPrimaryColor);
            canvas.drawArc(arcBounds, START_ANGLE, done, false, paint);
        } else {
            float step = SWEEP_ANGLE / STEPS;
            for (int i = 0; i < STEPS; i++) {
                paint.setColor(i * step < done ? progressPrimaryColor : progressSecondaryColor);
                canvas.drawArc(arcBounds, START_ANGLE + i * step + 2, step - 4, false, paint);
            }
        }

        double angle = Math.toRadians(START_ANGLE + done);
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(indicatorWidth);
        canvas.drawLine(cx + (float) Math.cos(angle) * mainRadius * 0.6f, cy + (float) Math.sin(angle) * mainRadius * 0.6f,
                cx + (float) Math.cos(angle) * mainRadius, cy + (float) Math.sin(angle) * mainRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(labelColor);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (crollerChangeListener != null) {
                    crollerChangeListener.onStartTrackingTouch(this);
                }
                setProgressAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (crollerChangeListener != null) {
                    crollerChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // The touch angle measured from the start of the arc; past its end it snaps to the nearer end.
    private void setProgressAt(float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double fromStart = ((degrees - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            fromStart = fromStart > (360 + SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        setProgress(min + (int) Math.round(fromStart / SWEEP_ANGLE * (max - min)));
    }
}
