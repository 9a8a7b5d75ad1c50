/*
 * Snaps a vertically scrolling RecyclerView to whole pages. attach installs touch, scroll and
 * fling listeners; scrollOffset is the running sum of scroll deltas and touchDownOffset the offset
 * when a finger went down. When scrolling goes idle the scroll listener feeds a synthetic fling,
 * and the fling listener animates to a page boundary with a reused ValueAnimator, then tells the
 * PageListener. Page length is the view height rounded down to a multiple of three.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public final class PageSnapper {
    private RecyclerView recyclerView = null;
    private PageListener pageListener;
    /**
     * 偏移量
     */
    private int scrollOffset = 0;
    private int touchDownOffset = 0;
    /**
     * Last nonzero height; snapToPage uses it to rescale scrollOffset after the view is resized.
     */
    private int viewHeight;
    /**
     * 滚动方向
     */
    private Orientation orientation = Orientation.VERTICAL;
    private ValueAnimator animator = null;
    /**
     * Velocity of the fling the animator is currently running.
     */
    private int flingVelocity = 0;

    /**
     * 滚动方向
     */
    private enum Orientation {
        VERTICAL, NULL
    }

    /**
     * 触摸监听
     */
    private final class TouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Records where the gesture started; returning false lets the RecyclerView handle the
            // touch as usual.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownOffset = scrollOffset;
            }
            return false;
        }
    }

    private FlingListener flingListener = new FlingListener();

    private TouchListener touchListener = new TouchListener();

    private ScrollListener scrollListener = new ScrollListener();
    /**
     * 滑动停止监听
     */
    private final class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            Logger.debug("Scroll", "onScrollStateChanged=", newState);
            // A move of more than a third of the height from touch-down becomes a fling of 1000 or
            // -1000 in that direction; a shorter one becomes 0, snapping back to the current page
            // start. Example: height 900, down at 0, now 400: 400 > 300 gives 1000.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && orientation != Orientation.NULL) {
                int velocity = (orientation == Orientation.VERTICAL
                        && Math.abs(scrollOffset - touchDownOffset) > recyclerView.getHeight() / 3)
                        ? ((scrollOffset - touchDownOffset < 0) ? -1000 : 1000) : 0;
                flingListener.onFling(0, velocity);
            }
        }

        @Override
        public final void onScrolled(final RecyclerView recyclerView, final int horizontal, final int dx) {
            // Accumulates the vertical delta, received in the parameter named dx; all page maths
            // rely on this running total.
            scrollOffset += dx;
        }
    }
    /**
     * 绑定
     */
    public final void attach(final RecyclerView recycleView) {
        // refresh and every other method read recyclerView, so attach must be called first.
        if (recycleView == null) {
            throw new IllegalArgumentException("recycleView must be not null");
        }
        recyclerView = recycleView;
        recycleView.setOnFlingListener(flingListener);
        recycleView.addOnScrollListener(scrollListener);
        recycleView.setOnTouchListener(touchListener);

        refresh();
    }
    /**
     * 刷新
     */
    public final void refresh() {
        // Only a vertical layout manager enables snapping; a running animation is cancelled so it
        // stops scrolling toward a stale target.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (null != layoutManager) {
            if (layoutManager.canScrollVertically()) {
                orientation = Orientation.VERTICAL;
            } else {
                orientation = Orientation.NULL;
            }
            if (animator != null) {
                animator.cancel();
            }
        }
        if (recyclerView.getHeight() != 0) {
            viewHeight = recyclerView.getHeight();
        }
    }
    /**
     * 滚动到页
     */
    public final void snapToPage() {
        // Rescales the offset by the ratio of new to old height, then rounds to the nearest page.
        // Example: page 999, offset 1600: remainder 601 exceeds 499, so target 1998 and a scroll
        // of 398; offset 1400 would go back to 999.
        final int temoScrollOffset = (int) (scrollOffset * ((float) recyclerView.getHeight() / viewHeight));

        final int distanceToPage = recyclerView.getHeight() / 3 * 3;

        final int targetOffset;
        if (temoScrollOffset % distanceToPage > distanceToPage / 2) {
            targetOffset = temoScrollOffset + (distanceToPage - temoScrollOffset % distanceToPage);
        } else {
            targetOffset = temoScrollOffset - temoScrollOffset % distanceToPage;
        }

        recyclerView.scrollBy(0, targetOffset - temoScrollOffset);

        scrollOffset = targetOffset;

        if (recyclerView.getHeight() != 0) {
            viewHeight = recyclerView.getHeight();
        }
    }
    /**
     * 获取当前页
     */
    public final int getCurrentPage() {
        // Integer division of offset by page length; for example 1998 / 999 gives page 2.
        return orientation == Orientation.VERTICAL ? scrollOffset / (recyclerView.getHeight() / 3 * 3) : 0;
    }

    public interface PageListener {
        void onPageChanged();
    }

    private final class FlingListener extends RecyclerView.OnFlingListener {

        @Override
        public final boolean onFling(final int velocityX, final int velocityY) {
            Logger.debug("Scroll onFling,velocityY=", velocityY);
            if (orientation == Orientation.NULL) {
                return false;
            }

            final int to;
            final int from;

            // Positive velocity goes to the next boundary, zero or negative to the start of the
            // current page. Example: page 999, offset 1200 goes to 1998 when positive, 999
            // otherwise.
            int distanceToPage = recyclerView.getHeight() / 3 * 3;

            if (orientation == Orientation.VERTICAL) {
                from = scrollOffset;
                to = (velocityY >= 0) ? (velocityY > 0) ? scrollOffset + (distanceToPage - scrollOffset % distanceToPage) : scrollOffset - scrollOffset % distanceToPage : scrollOffset - scrollOffset % distanceToPage;
            } else {
                from = 0;
                to = 0;
            }

            final int finalTargetOffset = to;
            final int startScrollOffset = from;
            final int finalVelocity = velocityY;

            //保证容错
            final int targetOffset = finalTargetOffset >= 0 ? finalTargetOffset : 0;

            // Built once with its listeners, later cancelled and reused with new values, so only
            // one fling animates at a time.
            if (animator == null) {
                animator = ValueAnimator.ofInt(startScrollOffset, targetOffset);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        int curVal = (Integer) animation.getAnimatedValue();
                        if (orientation == Orientation.VERTICAL) {
                            // Each step scrolls by the difference from the live offset, which
                            // onScrolled keeps updating, so the steps add up to the target.
                            int dy = curVal - scrollOffset;
                            recyclerView.scrollBy(0, dy);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Reads the velocity stored for this run before posting; after a nonzero
                        // fling, touch-down is reset and residual scrolling stopped before the
                        // listener hears of the page change.
                        final int endVelocity = flingVelocity;
                        if (pageListener != null) {
                            new Handler().post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (endVelocity != 0) {
                                        touchDownOffset = scrollOffset;
                                        recyclerView.stopScroll();
                                        Logger.debug("stopScroll");
                                    }
                                    getCurrentPage();
                                    pageListener.onPageChanged();
                                    Logger.debug("Scroll------>", "mOnPageChangeListener.onPageChange");
                                }
                            });
                        }
                    }
                });
            } else {
                animator.cancel();
                animator.setIntValues(startScrollOffset, targetOffset);
            }

            // Stored before start so the end listener sees the velocity of the fling it ends.
            flingVelocity = finalVelocity;
            animator.start();
            return true;
        }
    }

    public final void setPageListener(final PageListener listener) {
        this.pageListener = listener;
    }

    /**
     * page is an item position: after jumping to it, the offset is set 50 ms later to the page
     * holding it at nine items per page. Example: position 20 gives page 2 and an offset of twice
     * the page length.
     */
    public final void scrollToPage(final int page) {
        recyclerView.getLayoutManager().scrollToPosition(page);

        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                int curPage = page / 9;
                int distanceToPage = recyclerView.getHeight() / 3 * 3;
                scrollOffset = curPage * distanceToPage;
                if (pageListener != null) {
                    getCurrentPage();
                    pageListener.onPageChanged();
                }
            }
        }, 50);
    }
}
