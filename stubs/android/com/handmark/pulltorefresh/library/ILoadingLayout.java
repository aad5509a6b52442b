/*
 * Small working replacement for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no
 * registry serves: the members the app calls.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);
}
