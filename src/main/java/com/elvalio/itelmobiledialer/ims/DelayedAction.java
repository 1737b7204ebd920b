package com.elvalio.itelmobiledialer.ims;

/**
 * Asks for the group a new group chat was opened for.
 */
final class DelayedAction implements Runnable {
    final SendMessageActivity activity;

    DelayedAction(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SendMessageActivity.broadcastCreateGroup(activity, activity.participants, activity.groupName);
    }
}
