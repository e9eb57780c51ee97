/*
 * Builds a two-tab contact screen, Contact and Email, on a TabHost and swaps in a fragment
 * whenever the selected tab changes. Each tab's label is its own inflation of the contact_us_bar
 * layout. What the user sees in the tab area is put into android.R.id.tabcontent by the listener
 * through a fragment transaction. Contact shows a ContactFragment and Email shows a Customade web
 * view on a fixed URL.
 */
package com.welritro.cyuniform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

public class ContactUsFragment extends Fragment {
	TabHost tHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.contact_us, container, false);
		tHost = (TabHost) v.findViewById(android.R.id.tabhost);

		// A TabHost found by id must be set up before tabs can be added.
		tHost.setup();
		// The field below is filled when the fragment is constructed, so it is already non-null
		// here; it is registered before the tabs are added.
		tHost.setOnTabChangedListener(tabChangeListener);

		// Each tab needs a fresh inflation, since one view can be the indicator of only one tab.
		View root = inflater.inflate(R.layout.contact_us_bar, null, false);
		TextView txt = (TextView) root.findViewById(R.id.txt);
		txt.setText("Contact");
		TabHost.TabSpec tSpecContact = tHost.newTabSpec("contact");
		tSpecContact.setIndicator(root);
		tSpecContact.setContent(new DummyTabContent(getActivity()));
		tHost.addTab(tSpecContact);

		root = inflater.inflate(R.layout.contact_us_bar, null, false);
		 txt = (TextView) root.findViewById(R.id.txt);
		txt.setText("Email");
		TabHost.TabSpec tSpecEmail = tHost.newTabSpec("email");
		tSpecEmail.setIndicator(root);
		tSpecEmail.setContent(new DummyTabContent(getActivity()));
		tHost.addTab(tSpecEmail);

		return tHost;
	}

	TabChangeListener tabChangeListener = new TabChangeListener();

	class TabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Only these two ids are handled; any other id commits an empty transaction.
			if (tabId == "contact") {

				ft.replace(android.R.id.tabcontent, new ContactFragment());

			} else if (tabId == "email") {
				ft.replace(android.R.id.tabcontent, new Customade(
					"http://www.shop.example/contactusmobile"));
			}

			
			// commit schedules the replacement; it runs later on the UI thread, not before this
			// method returns.
			ft.commit();
		}

	}

}
