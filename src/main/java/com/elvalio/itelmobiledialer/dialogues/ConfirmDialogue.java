package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lets the user choose one of a contact's numbers. "ListOfNumbers" holds "PhoneList": the name,
 * then the numbers. The choice comes back as "NumberPicked" with the "Action" as "Return Action".
 */
public class ConfirmDialogue extends Activity implements AdapterView.OnItemClickListener {

	private List<String> numbers;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		numbers = (List<String>) getIntent().getBundleExtra("ListOfNumbers").getSerializable("PhoneList");
		setTitle(numbers.get(0));
		final ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				numbers.subList(1, numbers.size())));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		setResult(RESULT_OK, new Intent().putExtra("Return Action", getIntent().getStringExtra("Action"))
				.putExtra("NumberPicked", numbers.get(position + 1)));
		finish();
	}
}
