/*
 * Lets the user browse folders from external storage and returns a chosen file as the activity
 * result. show fills the list and keeps the same sorted array in files, so onItemClick can map a
 * tapped row back to its File.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses the storage from its root: a folder opens, a file is chosen as a file: Uri.
 */
public class FileChooserActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * The row at position i is files[i]; each call to show replaces the array.
	 */
	private File[] files;
	private ListView list;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		list.setOnItemClickListener(this);
		setContentView(list);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(final File shown) {
		files = shown.listFiles();
		// listFiles gives null for a missing or unreadable folder, which then shows as an empty
		// list.
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		final String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		setTitle(shown.getAbsolutePath());
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (files[position].isDirectory()) {
			show(files[position]);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files[position])));
			finish();
		}
	}
}
