package com.welritro.cyuniform;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welritro.cyuniform.util.Util;

/**
 * The quotation form: an embroidery box, QuoteFragment's rows and a submit button. A new quote
 * (id "-1") goes to the listener; a stored one is updated in the database.
 */
public class QuoteFromFragment extends Fragment {
	String id;
	quoteListener listener;
	QuoteFragment quoteFragment;

	/**
	 * The series and the customade url go with the listener's own save, not with the form. The id
	 * is kept in the arguments too.
	 */
	public QuoteFromFragment(String id, String series_id, String customade_url) {
		this.id = id;
		setArguments(Util.args("id", id));
	}

	public QuoteFromFragment() {
	}

	public void setquoteListener(quoteListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		id = getArguments().getString("id");
		View view = inflater.inflate(R.layout.quote_form, container, false);
		CheckBox embroidery = (CheckBox) view.findViewById(R.id.embroidery);
		embroidery.setChecked(id.equals("-1") || new DatabaseHelper(getActivity()).checkIsChecked(id));
		embroidery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				quoteFragment.updateIsChecked(isChecked);
			}
		});
		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Through the activity's fragment manager, so that MainActivity receives the logo pictures.
		quoteFragment = new QuoteFragment(id);
		getFragmentManager().beginTransaction().replace(R.id.quote_container, quoteFragment).commit();
	}

	/**
	 * Reads each row as QuoteFragment lays it out: logos keep their bytes in [2], text rows their
	 * column in [2], size rows their columns in [2] and [3]. A row never shown keeps its value.
	 */
	void submit() {
		ContentValues values = new ContentValues();
		QuoteFragment.CustomAdapter adapter = (QuoteFragment.CustomAdapter) quoteFragment.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object[] row = adapter.getItem(i);
			View rowView = (View) row[1];
			if (row.length == 4 && !(row[2] instanceof String)) {
				values.put((String) row[3], (byte[]) row[2]);
			} else if (row.length == 4) {
				values.put((String) row[2], text(rowView, R.id.txt, (String) row[3]));
			} else if (row.length == 6) {
				values.put((String) row[2], count(text(rowView, R.id.ed1, row[4].toString())));
				values.put((String) row[3], count(text(rowView, R.id.ed2, row[5].toString())));
			}
		}
		values.put("isChecked", quoteFragment.getIsChecked() ? 1 : 0);
		if (id.equals("-1")) {
			listener.onlineSaveFavorite(values);
		} else {
			new DatabaseHelper(getActivity()).updateQuote(values, id);
		}
	}

	private static String text(View rowView, int editId, String stored) {
		EditText edit = rowView == null ? null : (EditText) rowView.findViewById(editId);
		return edit == null ? stored : edit.getText().toString();
	}

	private static int count(String text) {
		return text.trim().length() == 0 ? 0 : Integer.parseInt(text.trim());
	}

	public interface quoteListener {
		void onlineSaveFavorite(ContentValues values);
	}
}
