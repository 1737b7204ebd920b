package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A click on a picker row checks or unchecks it.
 */
final class RowClickListener implements View.OnClickListener {
    final ContactViewHolder holder;

    RowClickListener(ImsPeopleAdapter adapter, ContactViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.checkBox.toggle();
    }
}
