/*
 * Mirrors one picker row's checkbox into the adapter's shared selectedNumbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps a checked row's number (once) in the picker's selection.
 */
final class SelectionListener implements CompoundButton.OnCheckedChangeListener {
    final ImsPeopleAdapter adapter;
    final String number;

    SelectionListener(ImsPeopleAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Removing first and adding only when checked means a recheck does not add the number
        // again, and an uncheck drops it.
        adapter.selectedNumbers.remove(number);
        if (checked) {
            adapter.selectedNumbers.add(number);
        }
    }
}
