/*
 * Draws one stroked circular arc and animates how far it sweeps. setParams supplies the start
 * angle, sweep, stroke width, color resource and size, and must run before the first draw; onDraw
 * converts these through SPadMobile on every pass. startAnim builds a CircleAngleAnimation that
 * reads the current sweep once. On each frame the animation writes an interpolated sweep back
 * through setAngle, so the next onDraw draws it.
 */
package com.belneria.spad.spadmobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.belneria.spad.spadmobile.SPadMobile;

public class CardCircle extends View {

    /**
     * Degrees where the arc begins, passed straight to Canvas.drawArc, where 0 is the 3 o'clock
     * position and sweeps run clockwise.
     */
    private int START_ANGLE_POINT;

    private final Paint paint;
    private RectF rect;

    private float angle;
    private int strokeWidth;
    private int colorResID;
    private int size;

    private CircleAngleAnimation circleAngleAnimation;

    public CardCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setParams(int START_ANGLE_POINT, float angle, int strokeWidth, int colorResID, int size) {
        this.START_ANGLE_POINT = START_ANGLE_POINT;
        this.angle = angle;
        this.strokeWidth = strokeWidth;
        this.colorResID = colorResID;
        this.size = size;
    }

    public void startAnim(int angle, int duration) {
        circleAngleAnimation = new CircleAngleAnimation(this, angle);
        circleAngleAnimation.setDuration(duration);
        this.startAnimation(circleAngleAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStrokeWidth(SPadMobile.getDP(strokeWidth) - 1);
        paint.setColor(SPadMobile.getResColor(colorResID));

        // The box is inset by one stroke width on each side so the stroke stays inside the view;
        // e.g. size 100 and stroke 10 give a box from getDP(10) to getDP(90).
        int borderWidth = SPadMobile.getDP(strokeWidth);
        int fullWidth  = SPadMobile.getDP(size);
        // Left, Top, Right, Bottom
        rect = new RectF(borderWidth, borderWidth, fullWidth - borderWidth, fullWidth - borderWidth);

        canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }


    public static class CircleAngleAnimation extends Animation {

        private CardCircle circle;

        private float oldAngle;
        private float newAngle;

        public CircleAngleAnimation(CardCircle circle, int newAngle) {
            this.oldAngle = circle.getAngle();
            this.newAngle = newAngle;
            this.circle = circle;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear blend between the starting and target sweep; e.g. going from 0 to 270,
            // interpolatedTime 0.5 yields 135.
            float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);
            circle.setAngle(angle);
            circle.requestLayout();
        }
    }
}
