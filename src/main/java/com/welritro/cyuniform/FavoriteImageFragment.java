/*
 * Shows the stored images of one favorite quotation and offers a button that opens a
 * QuoteFromFragment for it. The id, title and is_customade travel in the fragment arguments, and
 * onCreateView reads them from there, so a fragment that the framework recreates through the empty
 * constructor gets them too. Images come from favorite_img by quotation id and are wrapped in
 * RelativeLayouts, each as tall as the screen is wide, which SampleAdapter hands to the ListView
 * as they are. For a customade entry all images share one layout; otherwise each image gets its
 * own row.
 */
package com.welritro.cyuniform;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welritro.cyuniform.util.Util;

public class FavoriteImageFragment extends Fragment {
	String id,title,is_customade;
	
	/**
	 * The values come from the tapped row in FavoriteFragment: id as text, name as title, and
	 * is_customade. They are kept in the arguments too.
	 */
	public FavoriteImageFragment(String id,String title,String is_customade) {
		this.id = id;
		this.title = title;
		this.is_customade = is_customade;
		setArguments(Util.args("id", id, "title", title, "is_customade", is_customade));
    }

	public FavoriteImageFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Fields are reloaded from the arguments, since a fragment built with the empty
		// constructor has them set only there.
		id = getArguments().getString("id");
		title = getArguments().getString("title");
		is_customade = getArguments().getString("is_customade");
		View v  = inflater.inflate(R.layout.favorite_img_list, null);
		// Closed at the end, after the cursor has been read, because the adapter holds views and
		// not the cursor.
		final DatabaseHelper dh = new DatabaseHelper(getActivity());	
		final SampleAdapter adapter = new SampleAdapter(getActivity().getBaseContext());
		
		final ListView lv = (ListView) v.findViewById(R.id.listView2);
		Button btn = (Button) v.findViewById(R.id.btnQuote2);
		// Opens a QuoteFromFragment for this quotation id with two empty strings, under this
		// entry's title.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity host = (MainActivity) getActivity();  
		        if (host != null) {
		        	host.pushFragment(
		                    new QuoteFromFragment(id,"",""),
		                    title
		            );
		        }
			}
		});
		
		Cursor cursor = dh.getFavoriteImg(id);
		if(cursor != null){
			cursor.moveToFirst();			
			// Height equals the display width in pixels, so a 1080-pixel-wide display gives
			// 1080-pixel-tall rows.
			AbsListView.LayoutParams imglp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getScreenWidthInPixel());
			// "1" (any case) puts all images into one centered layout, drawn over one another, as
			// a single list row.
			if(is_customade.equalsIgnoreCase("1")){
				RelativeLayout ly = new RelativeLayout(getActivity());
				ly.setGravity(Gravity.CENTER);
				ly.setLayoutParams(imglp);
				do{					
					ImageView icon = new ImageView(getActivity());
					byte[] imgSource = cursor.getBlob(cursor.getColumnIndex("photo"));																										

					Bitmap newBitmap = BitmapFactory.decodeByteArray(imgSource, 0,imgSource.length); 							
					icon.setImageBitmap(newBitmap);
					ly.addView(icon);																
				}while(cursor.moveToNext());	
				
				adapter.add(ly);
			}else{
				// Otherwise each image gets its own vertically centered layout and list row.
				do{
					RelativeLayout ly = new RelativeLayout(getActivity());
					ly.setGravity(Gravity.CENTER_VERTICAL);
					ly.setLayoutParams(imglp);
					
					ImageView icon = new ImageView(getActivity());
					byte[] imgSource = cursor.getBlob(cursor.getColumnIndex("photo"));																										

					Bitmap newBitmap = BitmapFactory.decodeByteArray(imgSource, 0,imgSource.length); 							
					icon.setImageBitmap(newBitmap);
					ly.addView(icon);										
										
					adapter.add(ly);
				}while(cursor.moveToNext());	
			}					
			lv.setAdapter(adapter);
			cursor.close();
		}
		dh.close();
		return v;
	}
	
	/**
	 * Reads the default display's width in pixels for the row height.
	 */
	private int getScreenWidthInPixel() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);				
		return metrics.widthPixels;
	}
	
	public class SampleAdapter extends ArrayAdapter<RelativeLayout> {
		public SampleAdapter(Context context) {
			super(context, 0);
		}
						
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// Returns the stored layout itself and ignores convertView, so each position always
			// shows its own views.
			return getItem(position);			
		}
	}
}
