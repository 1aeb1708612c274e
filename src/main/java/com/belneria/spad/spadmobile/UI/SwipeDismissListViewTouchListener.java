/*
 * Tracks one touch at a time across ACTION_DOWN, ACTION_MOVE and ACTION_UP. ACTION_DOWN picks the
 * row under the finger if the callbacks allow it. ACTION_MOVE turns the touch into a swipe once it
 * passes the slop mostly sideways. ACTION_UP then uses distance or fling to decide whether the row
 * flies off or springs back. A row that flies off is collapsed by performDismiss, which holds
 * finished rows until the dismiss counter reaches zero and reports them in one call. The scroll
 * listener shares the paused flag with onTouch.
 */
package com.belneria.spad.spadmobile.UI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swipe a row of a ListView sideways to dismiss it. The row slides out and fades, the rows below
 * close the gap, and then the callbacks get the dismissed positions, highest first. Set it as the
 * list's touch listener, and makeScrollListener() as its scroll listener.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per ACTION_DOWN for the touched position; false means no tracker is
     * made and the rest of the touch passes straight through. onDismiss gets positions highest
     * first, so removing them one by one from an index-based list leaves the ones still to remove
     * in place.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /**
     * Slop and fling limits come from the system ViewConfiguration for this display density;
     * animationTime is the platform short animation time in milliseconds.
     */
    private int slop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animationTime;

    private ListView listView;
    private DismissCallbacks callbacks;
    /**
     * Starts at 1 so the first touch after layout reads the list's real width; while it stays
     * below 2 it is read again on every event.
     */
    private int viewWidth = 1;

    // Rows whose slide-out ended; reported together once all running dismisses are done.
    private List<Integer> pendingPositions = new ArrayList<>();
    /**
     * Matches pendingPositions entry for entry, because both are added together when a collapse
     * ends, and is kept so the views can be restored after onDismiss.
     */
    private List<View> pendingViews = new ArrayList<>();
    /**
     * Counts dismisses whose slide has started but whose collapse has not ended; it rises on
     * ACTION_UP and falls when a collapse ends, and onDismiss fires only when it is back at zero.
     */
    private int dismissAnimationRefCount = 0;

    private float downX;
    private float downY;
    private boolean swiping;
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    /**
     * Set while the user drags the list, so new swipes neither start on down nor move on move.
     */
    private boolean paused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // The minimum fling speed is sixteen times the system value, so a row not dragged past
        // half its width is dismissed only by a fast flick.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    /**
     * Keeps swipes from starting while the list scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                downPosition = listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                downView = null;
                if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    // The child index is the adapter position minus the first visible position,
                    // because the list holds views only for visible rows.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                }
                if (downView != null) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(motionEvent);
                }
                // Returns false so the list still gets the down event and can handle taps and
                // scrolling if no swipe follows.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Integer division: with viewWidth 1000, a drag of more than 500 pixels dismisses
                // in the drag's direction whatever the speed.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling counts only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Example: a drag 40 pixels left followed by a fling at a negative velocityX
                    // inside the limits makes both signs negative, so dismiss is true and the row
                    // flies left; a fling against the drag springs back.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // Final copies are needed because reset below clears downView and downPosition
                    // long before the slide-out ends.
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // Counted when the slide starts, so a row still sliding keeps an earlier
                    // finished collapse from being reported alone.
                    dismissAnimationRefCount++;
                    downView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // With slop 16 and deltaX 30, deltaY 14 starts a swipe because it is under 30 / 2
                // = 15, while deltaY 15 does not.
                if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Keeps the slop's sign so the row starts from zero offset instead of jumping
                    // by the slop when the swipe begins.
                    swipingSlop = deltaX > 0 ? slop : -slop;
                    // Stops the list's parents from taking over the rest of the gesture while the
                    // row is dragged.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel the list's own handling of this touch (press state, scrolling).
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    // With slop 16 and width 1000, deltaX 266 gives a translation of 250 and an
                    // alpha of 1 - 2·266/1000 = 0.468; from deltaX 500 on, the row is fully
                    // transparent.
                    downView.setTranslationX(deltaX - swipingSlop);
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Consuming the move keeps the list from scrolling at the same time.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Clears only per-touch state; pending rows and the counter are left to performDismiss. The
     * tracker comes from a pool and is handed back with recycle.
     */
    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * Collapses the row, then reports it once every running dismiss has collapsed.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // Animates the row's layout height from its measured height down to 1 pixel and relays the
        // params on each frame so the rows below slide up.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pendingPositions.add(dismissPosition);
                pendingViews.add(dismissView);
                dismissAnimationRefCount--;
                // Another dismiss is still running, so this row waits in the pending lists.
                if (dismissAnimationRefCount > 0) {
                    return;
                }

                Collections.sort(pendingPositions, Collections.<Integer>reverseOrder());
                int[] dismissPositions = new int[pendingPositions.size()];
                for (int i = 0; i < dismissPositions.length; i++) {
                    dismissPositions[i] = pendingPositions.get(i);
                }
                // The callback runs while the collapsed rows are still 1 pixel high, before they
                // are restored below.
                callbacks.onDismiss(listView, dismissPositions);

                // The list recycles these views, so they must look like fresh rows again.
                for (View view : pendingViews) {
                    view.setAlpha(1f);
                    view.setTranslationX(0);
                    ViewGroup.LayoutParams viewLp = view.getLayoutParams();
                    viewLp.height = originalHeight;
                    view.setLayoutParams(viewLp);
                }
                pendingPositions.clear();
                pendingViews.clear();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
