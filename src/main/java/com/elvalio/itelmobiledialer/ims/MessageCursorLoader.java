package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Loads the last currentPosition pages of the open conversation from ContactStore and reloads when
 * the messages change. Each load sets the screen's cursorPosition to the rows it added.
 */
final class MessageCursorLoader extends AsyncTaskLoader<Cursor> {
    final SendMessageActivity activity;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    int shownCount;

    MessageCursorLoader(Context context, SendMessageActivity activity) {
        super(context);
        this.activity = activity;
        shownCount = activity.messageAdapter.getCount();
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ContactStore.getInstance(getContext()).getMessages(SendMessageActivity.phoneNumber,
                SendMessageActivity.groupId, activity.currentPosition * activity.pageSize);
        int count = cursor.getCount();
        cursor.registerContentObserver(observer);
        activity.cursorPosition = count - shownCount;
        shownCount = count;
        return cursor;
    }

    @Override
    protected final void onStartLoading() {
        forceLoad();
    }

    /** A cancelled load's cursor is closed; a load cancelled before it ran has none. */
    @Override
    public final void onCanceled(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
