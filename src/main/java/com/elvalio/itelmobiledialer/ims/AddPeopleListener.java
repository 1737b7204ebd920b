package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks people to add (in a one-to-one chat: to start a group with). The people picker answers request 1001 with "selectednumbers".
 */
final class AddPeopleListener implements View.OnClickListener {
    final SendMessageActivity activity;

    AddPeopleListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1001);
    }
}
