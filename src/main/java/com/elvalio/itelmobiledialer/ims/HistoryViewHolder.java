package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a history row and its conversation (a number, or a group's id).
 */
final class HistoryViewHolder {
    TextView headerText, nameText, numberText, timeText, durationText, notificationText;
    CheckBox selectBox;
    ImageView typeIcon, contactImage;
    LinearLayout contentLayout, headerLayout;
    String number, groupId;
}
