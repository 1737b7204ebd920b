/*
 * Shows the conversation history in a list fed by HistoryCursorLoader. Each new loader asks for 50
 * more rows than the last load returned, and each load notes whether the end was reached and
 * restores the saved scroll position. The select button switches selection mode; rows checked in
 * the meantime fill selectedNumbers or selectedGroups, and the next press deletes those
 * conversations.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The conversations, the latest first, a page at a time. The button selects, then deletes.
 */
public final class ImsHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {
    HashMap<String, String> contactNameCache;
    HashMap<String, Bitmap> avatarCache;
    /**
     * The scroll position is reapplied after each load; itemCount is the row count of the last
     * load.
     */
    int firstVisiblePosition, topOffset, itemCount;
    ListView listView;
    boolean selectionMode, allLoaded;
    /**
     * CheckChangeListener fills these: one-to-one conversations by number, groups by group id.
     */
    final HashSet<String> selectedNumbers = new HashSet<String>(), selectedGroups = new HashSet<String>();
    Context inflaterContext;
    ImsHistoryAdapter adapter;

    final LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ims_history, container, false);
        inflaterContext = getActivity();
        listView = (ListView) view.findViewById(R.id.history_list);
        adapter = new ImsHistoryAdapter(this);
        listView.setAdapter(adapter);
        view.findViewById(R.id.select_button).setOnClickListener(this);
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The deletes run on every press, but the sets are cleared afterwards, so they only hold
        // what was checked since the previous press.
        for (String number : selectedNumbers) {
            ContactStore.getInstance(getActivity()).deleteConversation(number, null);
        }
        for (String group : selectedGroups) {
            ContactStore.getInstance(getActivity()).deleteConversation(null, group);
        }
        selectedNumbers.clear();
        selectedGroups.clear();
        selectionMode = !selectionMode;
        ((Button) view).setText(selectionMode ? R.string.delete_message : R.string.select);
        adapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The first loader asks for 0 + 50 = 50 rows; the limit stays fixed for that loader's
        // lifetime.
        return new HistoryCursorLoader(getActivity(), itemCount + 50);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        itemCount = cursor.getCount();
        // Example: with a limit of 50, a load of 37 rows sets allLoaded to true, while exactly 50
        // rows leaves it false because more may exist.
        allLoaded = itemCount < ((HistoryCursorLoader) loader).limit;
        // changeCursor also closes the previous cursor.
        adapter.changeCursor(cursor);
        listView.setSelectionFromTop(firstVisiblePosition, topOffset);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }
}
