/*
 * A ListView with a pull-down header for refreshing and a footer for loading more. While the first
 * item is visible, touch moves resize the header. Its measured content height is the threshold
 * that switches between the "pull" and "release" states. On release, the state either hides the
 * header or shrinks it to its content height, locks further pulls and calls the listener's
 * pullDownToRefresh; refreshFinish or pullRefreshFinish unlocks it. The Scroller animates the
 * header height through computeScroll. The footer is added or removed by the load-more state, and
 * reaching the last item calls pullUpToLoadMore once until the caller sets the state again.
 */
package com.telrotro.www.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.telrotro.www.R;

public class PullToRefreshListView extends ListView {

    public static final String TAG = PullToRefreshListView.class.getSimpleName();

    /**
     * Y of the touch the pull is measured from. Downward header height is (current Y minus downY)
     * / 4.
     */
    private int downY;
    private HeaderView mHeaderView;
    /**
     * Header content height measured in the first global layout. It is both the refresh threshold
     * and the height kept while refreshing.
     */
    private int mHeaderViewHeight;

    /**
     * Animates only a number. computeScroll turns its negated current Y into the header height.
     */
    private Scroller mScroller = null;

    private TextView mHeaderViewTitle = null;
    private ProgressBar mHeaderViewProgress = null;

    /**
     * Footer View 上拉加载更多
     */
    private View footer;
    private PullToRefreshListener pullToRefreshListener;
    /**
     * Footer View 上拉加载更多
     */
    private int mLoadMoreState = 1;
    public static final int LOAD_MORE_STATE_NONE = 1;
    public static final int LOAD_MORE_STATE_CAN_LOAD = 2;
    public static final int LOAD_MORE_STATE_CAN_LOADING = 3;

    /**
     * Total item count from the last onScroll, including the header and the footer. It is compared
     * with the last visible position.
     */
    private int mTotalNumber = 0;
    private Context context;

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * True from the start of a refresh until the header returns to NONE. While it is set, touches
     * do not resize the header.
     */
    private boolean scrollLock = false;
    /**
     * Y of the previous move event, used to tell an upward move from a downward one.
     */
    private int lastY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PullToRefreshListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // The scroll listener is what triggers load-more, so it is installed before anything else.
        setOnScrollListener(scroll);

        // create after super
        mScroller = new Scroller(context, new DecelerateInterpolator());

        // Setup headerView
        mHeaderView = new HeaderView(context);
        // Added as a non-selectable header, so it sits at position 0 and getFirstVisiblePosition()
        // == 0 means it may be showing.
        addHeaderView(mHeaderView, null, false);
        mHeaderViewTitle = (TextView) mHeaderView.findViewById(R.id.headerViewTitle);
        mHeaderViewProgress = (ProgressBar) findViewById(R.id.headerViewProgressBar);

        footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
        // The footer starts attached. The first layout pass removes it by setting the load-more
        // state to NONE.
        addFooterView(footer);

        // Sizes can only be read after layout, so measuring waits for the first global layout.
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mHeaderViewHeight = mHeaderView.getContentHeight();

                /**
                 * 让progress bar 宽度 == 高度
                 */
                ProgressBar progressBar = (ProgressBar) mHeaderView.findViewById(R.id.headerViewProgressBar);
                RelativeLayout.LayoutParams headerLoadingLP = (RelativeLayout.LayoutParams) progressBar
                        .getLayoutParams();
                // The progress bar becomes a square as tall as the header content, for example 80
                // x 80 px when the content is 80 px.
                headerLoadingLP.width = mHeaderViewHeight;
                headerLoadingLP.height = mHeaderViewHeight;
                headerLoadingLP.rightMargin = getResources().getDimensionPixelSize(
                        R.dimen.headerView_ProgressBar_left_marging);

                progressBar.setLayoutParams(headerLoadingLP);

                Log.d(TAG, "iHeaderHeight = " + mHeaderViewHeight);

                // removeOnGlobalLayoutListener exists from API 16. Older versions use the
                // deprecated name. Either way, this callback detaches itself from the list's tree
                // observer.
                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                onLoadMoreStateChange(LOAD_MORE_STATE_NONE);
            }

        });

        mHeaderViewState = HEADER_VIEW_STATE_ON_NONE;
    }

    /** 刷新完成. */
    public void pullRefreshFinish(int state) {
        // Takes any header state constant. NONE hides the header and unlocks pulling; REFRESH
        // would start another refresh.
        Log.i(TAG, "pullRefreshFinish state = " + state);
        onHeaderViewStateChange(state);
    }

    public void setPull2RefreshListener(PullToRefreshListener l) {
        pullToRefreshListener = l;
    }

    /**
     * Switches the footer back on and re-arms the load-more trigger after a page has been loaded.
     */
    public void canLoadMore() {
        onLoadMoreStateChange(LOAD_MORE_STATE_CAN_LOAD);
    }

    /**
     * Removes the footer. The scroll listener then stops calling pullUpToLoadMore because the
     * state is not CAN_LOAD.
     */
    public void noMoreData() {
        onLoadMoreStateChange(LOAD_MORE_STATE_NONE);
    }

    /**
     * 加载完成
     */
    public void loadMoreFinish(int loadMoreState) {
        onLoadMoreStateChange(loadMoreState);
    }

    /**
     * 重写触摸方法,监听滚动，拖动是否到了第一条
     *
     * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollLock) {// 防止重复刷新
            if (getFirstVisiblePosition() == 0) {// 第一条 可以开启下拉刷新了
                Log.i(TAG, "onTouchEvent !scrollLock &&  getFirstVisiblePosition() == 0 ");
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) ev.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int moveY = (int) ev.getY();
                        float lastMoveY = ev.getY();
                        // Moving up shrinks the header by exactly the distance moved since the
                        // last event. For example, a 150 px header and a 30 px move up give 120
                        // px.
                        if (lastMoveY < lastY) {// 向上移动
                            int i = (int) (lastY - lastMoveY);
                            moveY = mHeaderView.getHeight() - i;
                            mHeaderView.setHeaderHeight(moveY);
                        } else {// 向下移动
                            int space = (int) (ev.getY() - downY);
                            // For example, a finger 200 px below downY gives a 50 px header.
                            moveY = space / 4; // 除以4，相当于下拉的阻力

                            mHeaderView.setHeaderHeight(moveY);
                        }
                        lastY = (int) ev.getY();

                        // Only the text and progress change here. The real refresh is decided on
                        // ACTION_UP from whichever state was set last.
                        if (moveY > mHeaderViewHeight) {
                            if (mHeaderViewState != HEADER_VIEW_STATE_ON_REFRESH) {
                                onHVStateChangeRefreshView(HEADER_VIEW_STATE_ON_REFRESH);
                            }
                        } else { // 距离 < HeaderView 原有高度
                            if (mHeaderViewState != HEADER_VIEW_STATE_ON_NONE) {
                                onHVStateChangeRefreshView(HEADER_VIEW_STATE_ON_NONE);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Re-applies the current state. REFRESH starts a refresh, and NONE
                        // animates the header closed.
                        onRefreshStateChangeView();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled pull starts no refresh; the header is hidden again.
                        onHeaderViewStateChange(HEADER_VIEW_STATE_ON_NONE);
                        break;
                }
            } else {
                // While the header is off screen downY follows the finger, so a drag that scrolls
                // back to the top pulls the header from where the top was reached.
                downY = (int) ev.getY();
            }
        }
        // The event always reaches ListView, so the list still scrolls normally during a pull.
        return super.onTouchEvent(ev);
    }

    /** 隐藏Header View */
    private void hideHeaderView() {
        int height = mHeaderView.getHeight();
        Log.i(TAG, "hideHeaderView height = " + height + " mScroller.isFinished() " + mScroller.isFinished());
        // Scrolls Y from -height to 0, so computeScroll shrinks the header from its height to 0.
        // For example, 150 px runs -150 to 0.
        mScroller.startScroll(0, -height, 0, height);
        invalidate();
    }

    /** 隐藏下拉刷新视图 */
    private void hideToRefreshView() {
        Log.i(TAG, "hideToRefreshView mHeaderViewHeight = " + mHeaderViewHeight);
        int height = mHeaderView.getHeight();
        if (height > mHeaderViewHeight) {
            // Stops at -mHeaderViewHeight, so the header ends at its content height. For example,
            // 200 px with 80 px content scrolls -200 by 120 to -80. A header already at or below
            // that size is left as is.
            mScroller.startScroll(0, -height, 0, height - mHeaderViewHeight);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // The Scroller runs between a negative height and 0, so negating its current Y gives
            // the header height for this frame.
            int headerNewHeight = -mScroller.getCurrY();
            Log.i(TAG, "computeScroll getCurrY() = " + mScroller.getCurrY());
            mHeaderView.setHeaderHeight(headerNewHeight);
            // Keeps requesting frames until computeScrollOffset reports the animation is finished.
            postInvalidate();
        }
        super.computeScroll();
    }

    /** 刷新数据等 */
    public void refreshFinish() {// 恢复，刷新完成
        onHeaderViewStateChange(HEADER_VIEW_STATE_ON_NONE);
    }

    /**
     * Applies a state that changes the header size and the lock. NONE hides the header and
     * unlocks. REFRESH shrinks the header, locks, notifies the listener, then moves to REFRESHING.
     * The final call sets the text for whatever state is current.
     */
    private void onHeaderViewStateChange(int newState) {
        mHeaderViewState = newState;
        Log.i(TAG, "onHeaderViewStateChange " + mHeaderViewState);
        switch (mHeaderViewState) {
            case HEADER_VIEW_STATE_ON_NONE: // Header View百分百隐藏掉
                hideHeaderView();
                scrollLock = false;
                break;
            case HEADER_VIEW_STATE_ON_REFRESH:// 下拉刷新
                hideToRefreshView();
                scrollLock = true;
                if (pullToRefreshListener != null) {
                    pullToRefreshListener.pullDownToRefresh();
                }
                // This changes mHeaderViewState to REFRESHING, so the call after the switch keeps
                // the "refreshing" text and the spinner instead of "release".
                onHVStateChangeRefreshView(HEADER_VIEW_STATE_ON_REFRESHING);
                break;
            case HEADER_VIEW_STATE_ON_REFRESHING:
                break;
            default:
                break;
        }
        onHVStateChangeRefreshView(mHeaderViewState);
    }

    /** 根据条件更新刷新视图 */
    private void onRefreshStateChangeView() {
        System.out.println("onRefreshSateChangeView " + mHeaderViewState);
        onHeaderViewStateChange(mHeaderViewState);
    }

    /**
     * 当用户拖动滑动，根据用户拖动的情况改变当前下拉刷新View的视图显示
     * 
     * @param newState
     *            新的HeaderView状态
     */
    private void onHVStateChangeRefreshView(int newState) {
        // Only changes the stored state, the title text and the spinner. It never resizes the
        // header or touches scrollLock.
        mHeaderViewState = newState;
        System.out.println("onHVStateChangeRefreshView " + mHeaderViewState);
        switch (mHeaderViewState) {
            case HEADER_VIEW_STATE_ON_NONE:
                mHeaderViewTitle.setText(R.string.pull_down_for_refresh);
                mHeaderViewProgress.setVisibility(View.INVISIBLE);
                break;
            case HEADER_VIEW_STATE_ON_REFRESH:
                mHeaderViewTitle.setText(R.string.release_for_refresh);
                mHeaderViewProgress.setVisibility(View.INVISIBLE);
                break;
            case HEADER_VIEW_STATE_ON_REFRESHING:
                mHeaderViewTitle.setText(R.string.refreshing);
                mHeaderViewProgress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // 下拉刷新

    public static final int HEADER_VIEW_STATE_ON_NONE = 0x1;
    public static final int HEADER_VIEW_STATE_ON_REFRESH = 0x2;
    public static final int HEADER_VIEW_STATE_ON_REFRESHING = 0x3;
    /**
     * Overwritten with NONE at the end of init().
     */
    private int mHeaderViewState = 0x00;

    /**
     * 上拉加载更多
     * 
     * @param loadMoreState
     */
    private void onLoadMoreStateChange(int loadMoreState) {
        // CAN_LOAD and CAN_LOADING remove the footer before adding it, so repeated calls keep a
        // single footer at the end.
        mLoadMoreState = loadMoreState;
        switch (mLoadMoreState) {
            case LOAD_MORE_STATE_NONE:
                removeFooterView(footer);
                break;
            case LOAD_MORE_STATE_CAN_LOAD: // 可做加载更多
                removeFooterView(footer);
                addFooterView(footer);
                break;
            case LOAD_MORE_STATE_CAN_LOADING:// 正在加载更多
                removeFooterView(footer);
                addFooterView(footer);
                break;

            default:
                break;
        }
    }

    private AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.i(TAG, "onScrollStateChanged getLastVisiblePosition()" + getLastVisiblePosition() + "mTotalNumber = "
                    + mTotalNumber);
            if (pullToRefreshListener == null)
                return;
            // Last visible position equals count minus one only when the final row (the footer,
            // when attached) is on screen.
            if (getLastVisiblePosition() == mTotalNumber - 1) {
                if (mLoadMoreState == LOAD_MORE_STATE_CAN_LOAD) {
                    // The field is set directly, without changing the footer, so later scroll
                    // changes do not call the listener again until the caller changes the state.
                    mLoadMoreState = LOAD_MORE_STATE_CAN_LOADING;
                    pullToRefreshListener.pullUpToLoadMore();
                }

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mTotalNumber = totalItemCount;
        }
    };

    // 暴露刷新接口
    public interface PullToRefreshListener {
        public void pullUpToLoadMore();

        public void pullDownToRefresh();
    }

}
