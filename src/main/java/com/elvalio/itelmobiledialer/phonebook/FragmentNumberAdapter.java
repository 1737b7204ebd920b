package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The numbers of the details fragment. A click on one chooses it and opens the call / SMS / chat
 * panel.
 */
final class FragmentNumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {

	private final ShowDetailsFragment frag;

	FragmentNumberAdapter(ShowDetailsFragment frag, Context context,
			ArrayList numbers) {
		super(context, android.R.layout.simple_list_item_1, numbers);
		this.frag = frag;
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
		frag.number = (String) row.getTag();
		frag.optionsLayout.setVisibility(View.VISIBLE);
	}
}
