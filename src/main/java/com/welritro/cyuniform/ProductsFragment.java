/*
 * Builds one tab per row of the categories table and swaps a Customade fragment into the tab
 * content area whenever the selected tab changes. Each tab's tag is the category id as text and
 * its label is the category name. The change listener appends that tag to Url to form the argument
 * passed to Customade.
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

import java.util.ArrayList;

public class ProductsFragment extends Fragment {
	TabHost tHost;
	/**
	 * Base string; the selected tab's id is appended to it.
	 */
	String Url = "http://www.shop.example/uniform/seriesmobile/gallery/";
	
	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {                
		View view = inflater.inflate(R.layout.products, container, false);
        
        DatabaseHelper myDbHelper = new DatabaseHelper(getActivity());
        ArrayList<Object[]> categories = myDbHelper.getCategories();
        
        tHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tHost.setup();            
    
        // Registered before the tabs are added, so it is already in place when TabHost selects its
        // first tab.
        tHost.setOnTabChangedListener(tabChangeListener);        
        
        for(Object[] cat:categories){
        	// The tag is the category id as text, for example id 3 gives tag "3" and a Customade
        	// argument of Url plus "3".
        	TabHost.TabSpec tSpecCategory = tHost.newTabSpec( cat[0].toString());
        	tSpecCategory.setIndicator((String)cat[1]);
        	tSpecCategory.setContent(new DummyTabContent(getActivity()));
        	tHost.addTab(tSpecCategory);      
        }
        
        return view;        
	}
	
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Each change builds a new Customade and replaces whatever fragment is in tabcontent;
			// commit runs the change later, not at once.
			ft.replace(android.R.id.tabcontent, new Customade(Url+tabId));
			ft.commit();
		}
	};		
}
