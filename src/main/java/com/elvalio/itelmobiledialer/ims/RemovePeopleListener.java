package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks the members to remove among the group's members. The people picker answers request 1002 with "selectednumbers".
 */
final class RemovePeopleListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class)
                .putExtra("numbers", activity.participants), 1002);
    }
}
