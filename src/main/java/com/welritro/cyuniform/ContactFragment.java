/*
 * Builds the Contact tab's view in code, with no layout file: a padded text view showing the
 * contact_details string.
 */
package com.welritro.cyuniform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The Contact tab: the shop's contact details.
 */
public class ContactFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView txt = new TextView(getActivity());
		// Padding is given in raw pixels, so the margin looks smaller on denser screens.
		txt.setPadding(16, 16, 16, 16);
		txt.setText(R.string.contact_details);
		return txt;
	}
}
