package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The numbers of the details screen. A click on one chooses it and opens the call / SMS / chat
 * panel, until Back closes the panel.
 */
final class NumberListAdapter extends ArrayAdapter<String> implements View.OnClickListener {

	private final ShowDetailsActivity act;

	NumberListAdapter(Context context, ShowDetailsActivity act,
			ArrayList numbers) {
		super(context, android.R.layout.simple_list_item_1, numbers);
		this.act = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View row = super.getView(position, convertView, parent);
		row.setTag(getItem(position));
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View row) {
		act.number = (String) row.getTag();
		act.optionsLayout.setVisibility(View.VISIBLE);
		act.phoneNumberList.setClickable(false);
	}
}
