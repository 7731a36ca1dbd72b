/*
 * Triggers paging for an AbsListView: attachTo installs a scroll callback that, while enabled and
 * given a listener, asks for the page after currentPage whenever the list nears its end. It never
 * advances currentPage itself, so the caller sets it with setCurrentPage after each load, and it
 * starts disabled until enable is called.
 */
package com.minovex.fs.ui.adapters;

import android.widget.AbsListView;

public class EndlessScrollListener {

	OnLoadMoreListener listener;
	int initialPage = 0;

	private int currentPage = 0;
	private boolean enabled = false;

	public EndlessScrollListener(AbsListView view) {
		attachTo(view);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void enable() {
		setEnabled(true);
	}

	public void disable() {
		setEnabled(false);
	}

	public void resetPage() {
		setCurrentPage(initialPage);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void attachTo(AbsListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Request the next page once the list is scrolled to within five items of its end
				if (visibleItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {
					// Example: 30 items, first visible 20 and 6 visible give 26 >= 25, so
					// onLoadMore(currentPage + 1) runs, and it runs again on every scroll event
					// until the page moves or the listener is disabled.
					if (isEnabled() && EndlessScrollListener.this.listener != null)
						EndlessScrollListener.this.listener.onLoadMore(getCurrentPage() + 1);
				}
			}
		});
	}

	public void setCurrentPage(int initialPage) {
		currentPage = initialPage;
	}

	public void setListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	public interface OnLoadMoreListener {

		void onLoadMore(int nextPage);
	}
}
