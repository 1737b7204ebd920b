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
 * The conversations with people and groups, the latest first, each with its last message. They
 * load a page at a time: the adapter restarts the loader at the last row. Select shows check
 * boxes; Delete removes the checked conversations.
 */
public final class ImsHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {
    static final int PAGE_SIZE = 50;

    HashMap<String, String> contactNameCache;
    HashMap<String, Bitmap> avatarCache;
    int firstVisiblePosition;
    int topOffset;
    ListView listView;
    boolean selectionMode;
    int itemCount;
    boolean allLoaded;
    final HashSet<String> selectedNumbers = new HashSet<String>();
    final HashSet<String> selectedGroups = new HashSet<String>();
    Context inflaterContext;
    ImsHistoryAdapter adapter;
    private Button selectButton;
    private Button deleteButton;

    final LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ims_history, container, false);
        inflaterContext = getActivity();
        listView = (ListView) view.findViewById(R.id.history_list);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        adapter = new ImsHistoryAdapter(this);
        listView.setAdapter(adapter);
        selectButton = (Button) view.findViewById(R.id.select_button);
        selectButton.setOnClickListener(this);
        deleteButton = (Button) view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(this);
        getLoaderManager().initLoader(0, null, this);
        return view;
    }

    /**
     * Select switches the selection mode; Delete removes the checked conversations and ends it.
     */
    @Override
    public void onClick(View view) {
        if (view == deleteButton) {
            ContactStore store = ContactStore.getInstance(getActivity());
            for (String number : selectedNumbers) {
                store.deleteConversation(number, null);
            }
            for (String group : selectedGroups) {
                store.deleteConversation(null, group);
            }
        }
        selectionMode = view == selectButton && !selectionMode;
        selectedNumbers.clear();
        selectedGroups.clear();
        selectButton.setText(selectionMode ? android.R.string.cancel : R.string.select);
        deleteButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** Each (re)start loads one page more than the rows shown. */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new HistoryCursorLoader(getActivity(), itemCount + PAGE_SIZE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        itemCount = cursor.getCount();
        allLoaded = itemCount < ((HistoryCursorLoader) loader).limit;
        adapter.changeCursor(cursor);
        listView.setSelectionFromTop(firstVisiblePosition, topOffset);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }
}
