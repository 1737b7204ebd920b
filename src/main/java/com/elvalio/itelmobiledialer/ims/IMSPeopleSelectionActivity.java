/*
 * Builds a pick list of phone numbers and returns the ones chosen. The numbers come from the
 * "numbers" extra or, without it, from every phone number in the device's contacts. Each becomes a
 * row with its formatted number, contact name, presence state and note, shown through
 * ImsPeopleAdapter. Done returns "selectednumbers" and the typed "groupname".
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.util.HashSet;

/**
 * Picks among the "numbers" given or the contacts' numbers; the group's name is asked for a new one.
 */
public final class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener {
    /**
     * This set is static, so it outlives this screen and gathers the formatted numbers of every
     * list built here.
     */
    static final HashSet<String> refreshNumbers = new HashSet<String>();
    final ProfilePictureManager avatarLoader = new ProfilePictureManager(this);
    private ImsPeopleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        // The name field is hidden when adding to an existing group chat and shown when picking
        // people to start a group.
        findViewById(R.id.group_name).setVisibility(SendMessageActivity.isGroupChat ? View.GONE : View.VISIBLE);
        String[] numbers = getIntent().getStringArrayExtra("numbers");
        if (numbers == null) {
            Cursor phones = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
            // The array is sized to the row count and filled by cursor position, so row 3 lands in
            // numbers[3].
            numbers = new String[phones.getCount()];
            while (phones.moveToNext()) {
                numbers[phones.getPosition()] = phones.getString(0);
            }
            phones.close();
        }
        ContactStore store = ContactStore.getInstance(this);
        MatrixCursor people = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
        for (int i = 0; i < numbers.length; i++) {
            // "_id" holds the row index because CursorAdapter needs an _id column.
            people.addRow(new Object[] { i, store.formatNumber(numbers[i]), ContactUtils.getContactName(this, numbers[i]),
                    store.getPresenceStatus(numbers[i]), store.getPresenceNote(numbers[i]) });
            refreshNumbers.add(store.formatNumber(numbers[i]));
        }
        adapter = new ImsPeopleAdapter(this);
        adapter.changeCursor(people);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers())
                .putExtra("groupname", ((EditText) findViewById(R.id.group_name)).getText().toString()));
        finish();
    }
}
