/*
 * Small working replacement for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no
 * registry serves: the members the app calls. The refreshable view fills the layout; a pull far enough
 * past its end shows the loading label below it and asks the listener to refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stacks the refreshable view over a hidden label; a pull from where the view can't scroll
 * further, ending 48 dp or more higher, shows the refreshing label and calls the listener until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final LoadingLayout mLoadingLayout;
	private final float mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	protected OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mRefreshing;
	private float mDownY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mLoadingLayout = new LoadingLayout(context);
		addView(mLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mPullDistance = 48 * getResources().getDisplayMetrics().density;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	// true when the refreshable view can't scroll any further towards its end
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mLoadingLayout.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// This stub handles only pulls at the end, so in its default PULL_FROM_START mode touches
		// pass straight through, unlike the library, which refreshes on a pull from the start.
		if (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// a pull starts only where the view can't scroll any further
				mDownY = isReadyForPullEnd() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0 && !mRefreshing && mDownY > event.getY())
					mLoadingLayout.show(mLoadingLayout.pullLabel);
				break;
			case MotionEvent.ACTION_UP:
				if (mDownY >= 0 && mDownY - event.getY() >= mPullDistance && !mRefreshing) {
					mRefreshing = true;
					mLoadingLayout.show(mLoadingLayout.refreshingLabel);
					if (mOnRefreshListener != null)
						mOnRefreshListener.onRefresh(this);
				} else if (!mRefreshing) {
					mLoadingLayout.setVisibility(GONE);
				}
				mDownY = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private static class LoadingLayout extends TextView implements ILoadingLayout {

		private CharSequence pullLabel = "";
		private CharSequence refreshingLabel = "";
		private CharSequence lastUpdatedLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setVisibility(GONE);
		}

		void show(CharSequence label) {
			setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
			setVisibility(VISIBLE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
		}

		@Override
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		@Override
		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}
	}
}
