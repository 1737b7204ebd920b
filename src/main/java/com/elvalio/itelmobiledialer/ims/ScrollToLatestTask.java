/*
 * Selects the adapter's last row (count minus one), so the message list shows its newest message.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls to the latest message.
 */
final class ScrollToLatestTask implements Runnable {
    final SendMessageActivity activity;

    ScrollToLatestTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
