package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of the people picker.
 */
final class ContactViewHolder {
    TextView nameText;
    ImageView stateIcon;
    TextView statusText;
    TextView notificationText;
    ImageView contactImage;
    CheckBox checkBox;
}
