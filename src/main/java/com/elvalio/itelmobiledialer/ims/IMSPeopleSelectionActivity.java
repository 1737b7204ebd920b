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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Picks people for a group chat among the numbers given as "numbers" (a group's members) or else
 * the contacts' numbers, with their presence. Done returns the picks as "selectednumbers" and the
 * name typed as "groupname"; the name field shows only outside a group chat, where a group starts.
 */
public final class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener {
    /** Numbers whose avatar changed: loaded afresh when next shown. */
    static final HashSet<String> refreshNumbers = new HashSet<String>();
    ProfilePictureManager avatarLoader;
    private ImsPeopleAdapter adapter;
    private EditText groupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        avatarLoader = new ProfilePictureManager(this);
        groupName = (EditText) findViewById(R.id.group_name);
        groupName.setVisibility(SendMessageActivity.isGroupChat ? View.GONE : View.VISIBLE);

        ArrayList<String> numbers = new ArrayList<String>();
        String[] given = getIntent().getStringArrayExtra("numbers");
        if (given != null) {
            numbers.addAll(Arrays.asList(given));
        } else {
            Cursor phones = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
            while (phones != null && phones.moveToNext()) {
                numbers.add(phones.getString(0));
            }
            if (phones != null) {
                phones.close();
            }
        }
        ContactStore store = ContactStore.getInstance(this);
        MatrixCursor people = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
        for (int i = 0; i < numbers.size(); i++) {
            String number = numbers.get(i);
            people.addRow(new Object[] { i, store.formatNumber(number), ContactUtils.getContactName(this, number),
                    store.getPresenceStatus(number), store.getPresenceNote(number) });
        }
        adapter = new ImsPeopleAdapter(this);
        adapter.changeCursor(people);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        findViewById(R.id.done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers())
                .putExtra("groupname", groupName.getText().toString()));
        finish();
    }
}
