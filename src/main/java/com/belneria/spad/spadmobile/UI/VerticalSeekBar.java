/*
 * Turns the standard SeekBar upright by swapping width and height when measuring and sizing,
 * rotating the canvas before drawing, and mapping touch height to progress. The top of the bar
 * gives the maximum and the bottom gives zero.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	
	private static final String TAG = "SPM_VerticalSeekBar";

	public VerticalSeekBar(Context context) {
		super(context);
	}
	
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped so the base class lays out its track as if horizontal.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);       
        // Measuring with the specs swapped, then swapping the result back, gives a tall bar from a
        // horizontal measurement.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
     
    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the height draws the horizontal bar running
        // bottom to top inside the view.
        c.rotate(-90);
        c.translate(-getHeight(), 0); 
     
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return false;
        }

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Height is measured from the top, so with max 100 and height 200 a touch at y 50
                // gives 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                Log.i(TAG, "onTouchEvent() Progress: " + getProgress());
                // Repeats the swapped size handling at the current size, which lets the base class
                // move the thumb to the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                
                break;
     
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return true;
    }

}
