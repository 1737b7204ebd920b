package com.elvalio.itelmobiledialer.ims;

/**
 * After a page loaded above, keeps the row that was on top (visibleCount rows came before it).
 */
final class ScrollToPositionTask implements Runnable {
    final SendMessageActivity activity;

    ScrollToPositionTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.visibleCount);
    }
}
