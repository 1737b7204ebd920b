package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a picker row.
 */
final class ContactViewHolder {
    TextView nameText, statusText, notificationText;
    ImageView stateIcon, contactImage;
    CheckBox checkBox;
}
