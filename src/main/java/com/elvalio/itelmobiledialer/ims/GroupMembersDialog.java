/*
 * Dialog fragment that lists member names under the group's name as title. newInstance packs both
 * into the fragment's arguments, and onCreateDialog reads them back.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Lists a group's members under the group's name.
 */
public final class GroupMembersDialog extends DialogFragment {

    static GroupMembersDialog newInstance(String[] members, String groupName, String groupId) {
        GroupMembersDialog dialog = new GroupMembersDialog();
        // Unlike fields, arguments are restored when the system recreates the fragment, so the
        // dialog can be rebuilt from them.
        Bundle arguments = new Bundle();
        arguments.putStringArray("members", members);
        arguments.putString("groupname", groupName);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("groupname"))
                .setItems(getArguments().getStringArray("members"), null).create();
    }
}
