/*
 * Reads every saved word from the device database once in onCreate and lists the words in the
 * system's two-line row layout. The empty view shows when there are none.
 */
package com.tormevex.etool.wordbook;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;

import java.util.List;

/**
 * The saved words, newest first, each with its spelling and meaning.
 */
public class WordBookActivity extends EToolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wordbook);
		List<WordBook> wordBooks = WordBookSQLDataMan.getDbDataManager().listWordBook();
		ListView wordList = (ListView) findViewById(R.id.wordList);
		wordList.setEmptyView(findViewById(R.id.emptyText));
		wordList.setAdapter(new ArrayAdapter<WordBook>(this, android.R.layout.simple_list_item_2, wordBooks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given, else inflates the same two-line layout
				// the adapter was built with.
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
				// Line one is the word, followed after two spaces by its spelling only when a
				// spelling is stored; line two is the meaning.
				WordBook wb = getItem(position);
				((TextView) view.findViewById(android.R.id.text1))
						.setText(wb.getSpell() == null ? wb.getWord() : wb.getWord() + "  " + wb.getSpell());
				((TextView) view.findViewById(android.R.id.text2)).setText(wb.getMeans());
				return view;
			}
		});
	}
}
