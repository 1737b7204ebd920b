package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the set-status dialog: the typed note becomes the status text and is posted.
 */
final class SaveStatusListener implements DialogInterface.OnClickListener {
    final ImsStatusFragment fragment;
    final EditText noteInput;

    SaveStatusListener(ImsStatusFragment fragment, EditText noteInput) {
        this.fragment = fragment;
        this.noteInput = noteInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(noteInput.getText().toString());
        fragment.postStatus();
    }
}
