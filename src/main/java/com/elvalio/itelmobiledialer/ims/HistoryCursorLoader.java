package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.ContactStore;

/**
 * Loads up to limit conversations; reloads when the messages change.
 */
final class HistoryCursorLoader extends AsyncTaskLoader<Cursor> {
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    final int limit;

    HistoryCursorLoader(Context context, int limit) {
        super(context);
        this.limit = limit;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = ContactStore.getInstance(getContext()).getConversations(limit);
        cursor.getCount();
        cursor.registerContentObserver(observer);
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
