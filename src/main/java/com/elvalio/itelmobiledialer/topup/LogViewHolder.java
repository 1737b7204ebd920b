package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one top-up log row or header, kept in the row's tag.
 */
final class LogViewHolder {
	int viewType;
	TextView nameText;
	ImageView statusIcon;
	TextView numberText;
	TextView timeText;
	ImageView contactImage;
	TextView amountText;
	long id;
}
