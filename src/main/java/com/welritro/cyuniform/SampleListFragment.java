/*
 * Builds the side menu from five entries, each an array of title, content fragment, tag, icon and
 * background drawable, turned into SampleItem rows for SampleAdapter. On start the first entry is
 * shown. A click sets the action bar background and the activity title from the chosen entry and
 * passes its fragment to MainActivity.switchContent through switchFragment.
 */
package com.welritro.cyuniform;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SampleListFragment extends ListFragment {
	/**
	 * Slots per entry: 0 title, 1 fragment, 2 tag, 3 icon resource, 4 background resource.
	 */
	ArrayList<Object[]> menus = new ArrayList<Object[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SampleAdapter adapter = new SampleAdapter(getActivity());
		// Each content fragment is created once here and the same instance is handed over on every
		// click.
		menus.add(new Object[] { "About Us", new AboutUsFragment(), "aboutus",
				R.drawable.aboutus, R.drawable.cell5 });
		menus.add(new Object[] { "Products", new ProductsFragment(), "product",
				R.drawable.product, R.drawable.cell2 });
		menus.add(new Object[] { "Customade", new CustomadeFragment(
				"http://www.shop.example/store/customademobile"), "",
				R.drawable.customade, R.drawable.cell3 });
		menus.add(new Object[] { "Contact Us", new ContactUsFragment(),
				"contactus", R.drawable.contactuse, R.drawable.cell1 });
		menus.add(new Object[] { "Favorite", new FavoriteFragment(), "favorite", R.drawable.favorite, R.drawable.cell4 });
		for (int i = 0; i < menus.size(); i++)
			adapter.add(new SampleItem((String) menus.get(i)[0], (Integer) menus
					.get(i)[3], (Integer) menus.get(i)[4]));
		setListAdapter(adapter);
		
		// Startup shows entry 0 under its slot-2 tag "aboutus" and matches the action bar and
		// title to it.
		switchFragment((Fragment) menus.get(0)[1], (String)menus.get(0)[2]);
		((BaseActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable((Integer)menus.get(0)[4]));
        getActivity().setTitle("About Us");

	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		Fragment newContent = (Fragment) menus.get(position)[1];
		// On click the tag passed on is the title from slot 0, e.g. "Products", not the slot-2
		// value the startup call uses.
		String tag = (String) menus.get(position)[0];
		int backRes = (Integer) menus.get(position)[4];
		((BaseActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(backRes));
		getActivity().setTitle((String) menus.get(position)[0]);
        if (newContent != null && tag != null){
            switchFragment(newContent, tag);
        }
	}

	// shows the given fragment as the main content
	public void switchFragment(Fragment fragment, String tag) {
		// Does nothing while the fragment is detached, since there is no activity to switch
		// content in.
		if (getActivity() == null)
			return;

		// The host must be a MainActivity for this cast to work.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.switchContent(fragment, tag);
	}

	private class SampleItem {
		public String title;
		public int iconRes;
		public int backRes;

		public SampleItem(String title, int iconRes, int backRes) {
			this.title = title;
			this.iconRes = iconRes;
			this.backRes = backRes;
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only a missing one is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);

			int height = ((BaseActivity) getActivity())
					.getScreenHeightInPixel();

			// Row height is screen height divided by 2.1 and then by 5, so the five rows fill
			// about 48% of the screen; a 1920-pixel screen gives 182 pixels per row after
			// truncation.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (height / 2.1 / 5));

			convertView.setBackgroundResource(getItem(position).backRes);
			
			convertView.setLayoutParams(lp);
			
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(getItem(position).title);

			return convertView;
		}

	}
}
