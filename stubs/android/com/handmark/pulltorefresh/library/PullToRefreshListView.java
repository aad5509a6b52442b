/*
 * Small working replacement for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no
 * registry serves: a ListView that reports its last item becoming visible and a pull past its end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			private boolean lastItemVisible;

			// like the original: reported when the user's scroll comes to rest with the last item shown
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && mOnLastItemVisibleListener != null)
					mOnLastItemVisibleListener.onLastItemVisible();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
			}
		});
		return list;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		return list.getAdapter() == null || list.getAdapter().isEmpty()
				|| (list.getLastVisiblePosition() >= list.getCount() - 1 && !list.canScrollVertically(1));
	}
}
