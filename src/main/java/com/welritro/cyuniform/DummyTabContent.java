package com.welritro.cyuniform;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * An empty tab view: the tab contents are fragments put into android.R.id.tabcontent.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}
}
