/*
 * Tracks one row per gesture from ACTION_DOWN to UP or CANCEL, holding the row, its position, its
 * start point and a velocity tracker in fields that reset clears again. A move becomes a swipe
 * only once it is mostly horizontal and past the touch slop; from then on the row follows the
 * finger and fades. On release the row's travel and fling speed decide between the dismiss
 * animation, which reports the position through DismissCallbacks, and a snap back. A null
 * mVelocityTracker means no gesture is being tracked.
 */
package com.cyveza;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Swipe a row sideways to dismiss it. A row dragged past half its width, or flung sideways, slides
 * out and onDismiss gets its position; afterwards the row is put back in place, so the list shows
 * it again unless the callback removes it. Any other drag snaps the row back. Touches that do not
 * become a swipe go on to the ListView, so clicks still work. While the list scrolls, swiping is
 * paused (see makeScrollListener).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Supplied by the list's owner: canDismiss filters rows on ACTION_DOWN, and onDismiss here
     * always receives a one-element array.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private ListView mListView;
    private DismissCallbacks mCallbacks;
    private int mSlop;
    private int mMinFlingVelocity;
    private long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private int mDownPosition;
    private View mDownView;
    private VelocityTracker mVelocityTracker;
    private boolean mSwiping;
    /**
     * Set only while the user drags the list in a scroll; a fling scroll leaves swiping enabled.
     */
    private boolean mPaused;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The system minimum fling speed is multiplied by 16, so only fast flicks count as flings;
        // with a minimum of 50 px/s the threshold would be 800 px/s.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * To be set as the ListView's scroll listener: swiping stops while the user scrolls the list.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A touch that begins during a scroll is never tracked, so its later moves and
                // release fall through to the ListView.
                if (mPaused) {
                    return false;
                }
                // pointToPosition works in the list's own coordinates, so it uses getX/getY, while
                // the drag itself is measured in raw screen coordinates.
                int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && mCallbacks.canDismiss(position)) {
                    mDownPosition = position;
                    // getChildAt indexes only the visible children, so the adapter position is
                    // shifted by the first visible position; position 12 with position 10 at the
                    // top is child 2.
                    mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Down is never consumed, so the ListView still sees it and can still turn it into
                // a click if no swipe follows.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // The vertical travel must stay under half the horizontal travel: with slop 8, dx
                // 20 and dy 9 start a swipe, while dy 10 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    // From here on the gesture is a swipe: the ListView must not click or scroll.
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    // The synthetic cancel ends the ListView's own handling of the gesture, so the
                    // press it already saw cannot become a click or a long press.
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls linearly with travel: half the row width gives 0.5, and a full
                    // width or more is clamped to 0.
                    mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mDownView.getWidth()));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                // Saved before reset clears mSwiping, so the return value can still say whether
                // this release ended a swipe.
                boolean swiped = mSwiping;
                if (mSwiping) {
                    float deltaX = event.getRawX() - mDownX;
                    mVelocityTracker.addMovement(event);
                    // Velocities are computed in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float velocityY = mVelocityTracker.getYVelocity();
                    // A fling counts only when it is mostly horizontal and goes the same way as
                    // the drag, so flicking back toward the start point does not dismiss.
                    boolean fling = Math.abs(velocityX) >= mMinFlingVelocity
                            && Math.abs(velocityY) < Math.abs(velocityX)
                            && (velocityX < 0) == (deltaX < 0);
                    // With a 400 px row, 201 px of travel dismisses even without a fling; the side
                    // the row leaves by is set by the drag, not by the fling.
                    if (Math.abs(deltaX) > mDownView.getWidth() / 2 || fling) {
                        dismiss(mDownView, mDownPosition, deltaX > 0);
                    } else {
                        slideBack(mDownView);
                    }
                }
                reset();
                if (swiped) {
                    // Consuming the release of a swipe keeps the ListView from treating it as a
                    // click.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    // A cancelled swipe never dismisses; the row only slides back.
                    slideBack(mDownView);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /**
     * The position is captured when the animation starts and passed to onDismiss once the row has
     * fully slid out.
     */
    private void dismiss(final View rowView, final int position, boolean toRight) {
        rowView.animate()
                .translationX(toRight ? rowView.getWidth() : -rowView.getWidth())
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCallbacks.onDismiss(mListView, new int[]{position});
                        // The row is restored after the callback because ListView reuses row views
                        // for other positions; a row left off screen would make a reused row
                        // invisible.
                        rowView.setTranslationX(0);
                        rowView.setAlpha(1);
                    }
                });
    }

    /**
     * The listener is cleared because a view's animator keeps it between animate() calls;
     * otherwise a row that was dismissed before would call onDismiss again when it snaps back.
     */
    private void slideBack(View rowView) {
        rowView.animate()
                .translationX(0)
                .alpha(1)
                .setDuration(mAnimationTime)
                .setListener(null);
    }

    /**
     * Expects a tracked gesture: every caller checks that mVelocityTracker is not null first.
     */
    private void reset() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }
}
