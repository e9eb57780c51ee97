/*
 * Lists saved favorite quotations and lets the user open or delete them. onCreateView reads every
 * quotation row into SampleAdapter as Object[]{id, is_customade, photo1, photo2, photo3, name}.
 * onListItemClick, the long-press dialog and getView all rely on that index layout: slots 2 to 4
 * are drawn as images and slot 5 is the caption. A tap pushes a FavoriteImageFragment through
 * MainActivity, and a confirmed long press deletes the rows through DatabaseHelper and drops the
 * entry from the adapter.
 */
package com.welritro.cyuniform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FavoriteFragment extends ListFragment {
	/**
	 * Shared by onCreateView, the long-press dialog and onListItemClick, so all of them index the
	 * same entries.
	 */
	SampleAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list, null);
		final ListView list = (ListView) v.findViewById(android.R.id.list);
		final DatabaseHelper dh = new DatabaseHelper(getActivity());		 
		adapter = new SampleAdapter(getActivity().getBaseContext());

		Cursor cursor = dh.getFavorite();		
		// The adapter is attached only when rows exist; with none, the list gets no adapter.
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			do{
				// Columns are looked up by name, so column order in the database file does not
				// matter; a NULL photo column yields null, which getView skips.
				adapter.add(new Object[] {
						cursor.getInt(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("is_customade")),
						cursor.getBlob(cursor.getColumnIndex("photo1")),
						cursor.getBlob(cursor.getColumnIndex("photo2")),
						cursor.getBlob(cursor.getColumnIndex("photo3")),
						cursor.getString(cursor.getColumnIndex("name"))
						});
			}while(cursor.moveToNext());
			setListAdapter(adapter);
		}
		cursor.close();
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to delete?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// position comes from the long press; the Integer id in slot 0 is turned
						// into the text id that deleteFavorite expects.
						dh.deleteFavorite(Integer.toString((Integer) adapter.getItem(position)[0]));	
						// The entry leaves the adapter only after the database delete, so the list
						// and the rows change together.
						adapter.remove(adapter.getItem(position));
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("No", null)
				.show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		return v;
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	MainActivity host = (MainActivity) getActivity();  
        if (host != null) {
        	// id, name and is_customade come from slots 0, 5 and 1; the name is also passed as the
        	// second argument to pushFragment.
        	host.pushFragment(
                    new FavoriteImageFragment(Integer.toString((Integer) adapter.getItem(position)[0]),
                    		(String) adapter.getItem(position)[5],
                    		(String) adapter.getItem(position)[1]),
                    (String) adapter.getItem(position)[5]
            );
        }	
    }
	
	public class SampleAdapter extends ArrayAdapter<Object[]> {
		public SampleAdapter(Context context) {
			super(context, 0);
		}
			
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_row, null);
				
			RelativeLayout ly = (RelativeLayout) convertView.findViewById(R.id.ly);
			// A recycled row still holds the photos of the entry that it showed before.
			ly.removeAllViews();
			
			// One params object is shared by all images in the row, each filling the whole row.
			AbsListView.LayoutParams	lp	= new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			
			// Slots 2, 3 and 4 hold photo1 to photo3; with no placement rules inside the
			// RelativeLayout the images are drawn over one another, the last on top.
			for(int i=0;i<3;i++){
				if(getItem(position)[i+2] != null){
					ImageView icon = new ImageView(getActivity());						
					byte[] imgSource = (byte[]) getItem(position)[i+2];																																							
																				
					Bitmap newBitmap = BitmapFactory.decodeByteArray(imgSource, 0,imgSource.length);
					icon.setImageBitmap(newBitmap);		
					icon.setLayoutParams(lp);
					icon.setScaleType(ImageView.ScaleType.FIT_XY);
					ly.addView(icon);
				}
			}
			TextView title = ((TextView) convertView.findViewById(R.id.txt));
			title.setText((String) getItem(position)[5]);				
			return convertView;
		}
	}
}
