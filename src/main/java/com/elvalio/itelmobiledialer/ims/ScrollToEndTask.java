package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls to the end after this screen sent a message.
 */
final class ScrollToEndTask implements Runnable {
    final SendMessageActivity activity;

    ScrollToEndTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
