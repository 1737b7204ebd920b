package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Pauses the loading of row images while a list flings, and has the rows bound again with their
 * images once it slows down.
 */
public final class ScrollPauseListener implements AbsListView.OnScrollListener {

	private final BaseAdapter adapter;
	public boolean paused;

	public ScrollPauseListener(final BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		final boolean wasPaused = paused;
		paused = scrollState == SCROLL_STATE_FLING;
		if (wasPaused && !paused) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
	}
}
