package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Paging: when the top of a list that holds whole pages is reached, one more page is loaded.
 * The first scroll report with rows marks the cursor loaded.
 */
final class ScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    ScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (activity.cursorLoaded && firstVisibleItem == 0
                && totalItemCount == activity.currentPosition * activity.pageSize) {
            activity.currentPosition++;
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
        if (totalItemCount > 0) {
            SendMessageActivity.markCursorLoaded(activity);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
