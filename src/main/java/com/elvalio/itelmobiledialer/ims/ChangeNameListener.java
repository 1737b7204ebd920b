/*
 * One object handles both clicks: the view click builds a rename dialog, and that dialog's OK
 * button calls back here to apply the typed name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Asks for the group's new name; OK renames the group.
 */
final class ChangeNameListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final SendMessageActivity activity;
    EditText nameInput;

    ChangeNameListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A fresh field is made for each dialog and prefilled with the current group name; the OK
        // handler reads this same field.
        nameInput = new EditText(activity);
        nameInput.setText(activity.groupName);
        new AlertDialog.Builder(activity).setView(nameInput)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Whatever was typed is sent, including unchanged or empty text.
        SendMessageActivity.changeGroupName(activity, nameInput.getText().toString());
    }
}
