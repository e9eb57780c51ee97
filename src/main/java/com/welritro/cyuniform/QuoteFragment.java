/*
 * Builds a quote form as one list of twenty fixed-position rows. Rows 0 to 8 cover embroidery: a
 * heading, seven logo upload areas and a free-text area. Rows 9 to 17 take male and female
 * quantities per size, and rows 18 and 19 take a special size and an e-mail. onActivityCreated
 * fills the row arrays, may overwrite them from the quote stored under the id, and hands the same
 * arrays to CustomAdapter, which builds each row view once and caches it in the array.
 * updateIsChecked drops the embroidery rows' cached views so they are rebuilt as full rows or
 * empty placeholders.
 */
package com.welritro.cyuniform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welritro.cyuniform.util.Util;

import java.util.ArrayList;

public class QuoteFragment extends ListFragment{	
	/**
	 * Each row array keeps its label in slot 0 and its cached view in slot 1 (null until built).
	 * Upload rows add image bytes in slot 2 and a column name in slot 3, and text rows add a
	 * column name in slot 2 and a value in slot 3. Size rows add male and female column names in
	 * slots 2 and 3 and their quantities in slots 4 and 5.
	 */
	ArrayList<Object[]> item = new ArrayList<Object[]>();
	private CustomAdapter adapter;
	View v;
	/**
	 * Whether embroidery rows 0 to 8 are shown; starts true and, when a stored quote is loaded,
	 * follows its isChecked column.
	 */
	private Boolean IsChecked = true;
	String id;
	
	/**
	 * Fixed row indexes into item that must match the order of the adds in onActivityCreated;
	 * sizeStartPosition 11 plus sizeCount 7 spans rows 11 to 17, leaving 18 for the special size
	 * and 19 for the e-mail.
	 */
	private int embTitlePosition = 0, embStartPosition = 1, embAreaPosition = 8, sizeTitlePosition = 9, 
			sizeGenderPosition = 10, sizeStartPosition = 11, sizeSpecialPosition = 18, emailPosition = 19;
	private int embCount = 7, sizeCount = 7;
	private ListView lv;
	
	/**
	 * An id of "-1" means there is no stored quote to load. The id is kept in the arguments too.
	 */
	public QuoteFragment(String id){
		this.id = id;
		setArguments(Util.args("id", id));
	}

	public QuoteFragment(){}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The id is read from the arguments because a fragment the system recreates through the
		// no-argument constructor gets its arguments restored but not its fields.
		id = getArguments().getString("id");
		v = inflater.inflate(R.layout.list, null);
		
        return v;
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CustomAdapter(getActivity());
        // Rows are added in exactly the index order the position fields assume; upload rows start
        // with an empty byte array, meaning no image, and size rows with zero quantities.
        item.add(new Object[]{"Please upload logo for desired area:", null});
        item.add(new Object[]{"Left front", null, new byte[]{}, "left_front_filename"});
        item.add(new Object[]{"Right front", null, new byte[]{},"right_front_filename"});
        item.add(new Object[]{"Left sleeve", null, new byte[]{},"left_sleeve_filename"});
        item.add(new Object[]{"Right sleeve", null, new byte[]{},"right_sleeve_filename"});
        item.add(new Object[]{"Back under neck", null, new byte[]{},"back_under_neck_filename"});
        item.add(new Object[]{"Back center", null, new byte[]{},"back_center_filename"});
        item.add(new Object[]{"Other area", null, new byte[]{},"other_area_filename"});
        item.add(new Object[]{"Specify your desired embroidery area:", null, "desired_area", ""});
        item.add(new Object[]{"Please fill in the quantity to your desired amount:", null});
        item.add(new Object[]{"", null});
        item.add(new Object[]{"XS", null, "male_xs", "female_xs", 0, 0});
        item.add(new Object[]{"S", null, "male_s", "female_s", 0, 0});
        item.add(new Object[]{"M", null, "male_m", "female_m", 0, 0});
        item.add(new Object[]{"L", null, "male_l", "female_l", 0, 0});
        item.add(new Object[]{"XL", null, "male_xl", "female_xl", 0, 0});
        item.add(new Object[]{"XXL", null, "male_xxl", "female_xxl", 0, 0});
        item.add(new Object[]{"3XL", null, "male_3xl", "female_3xl", 0, 0});
        item.add(new Object[]{"Special size is available upon request:", null, "special_size",""});
        item.add(new Object[]{"Your e-mail", null, "email",""});
        
        //load the existing quote's content and its isChecked state
        DatabaseHelper dh = new DatabaseHelper(getActivity());
        // Stored values are loaded only when checkQuote accepts the id and the id is not "-1";
        // otherwise the defaults above stay.
        if(dh.checkQuote(id) && !id.equalsIgnoreCase("-1")){
        	Cursor cursor = dh.getQuote(id);
        	if(cursor != null){
        		cursor.moveToFirst();
        		// Any isChecked value other than "1" (case ignored) turns the embroidery rows off.
        		if(cursor.getString(cursor.getColumnIndex("isChecked")).equalsIgnoreCase("1")){
        			IsChecked = true;
				}
				else
					IsChecked = false;
				// Images and the desired area are copied only for a quote saved with embroidery
				// on; otherwise they keep their empty defaults.
				if(IsChecked){
					item.get(1)[2] = cursor.getBlob(cursor.getColumnIndex("left_front_filename"));
					item.get(2)[2] = cursor.getBlob(cursor.getColumnIndex("right_front_filename"));
					item.get(3)[2] = cursor.getBlob(cursor.getColumnIndex("left_sleeve_filename"));
					item.get(4)[2] = cursor.getBlob(cursor.getColumnIndex("right_sleeve_filename"));
					item.get(5)[2] = cursor.getBlob(cursor.getColumnIndex("back_under_neck_filename"));
					item.get(6)[2] = cursor.getBlob(cursor.getColumnIndex("back_center_filename"));
					item.get(7)[2] = cursor.getBlob(cursor.getColumnIndex("other_area_filename"));
					item.get(8)[3] = cursor.getString(cursor.getColumnIndex("desired_area"));
				}
				// Each size row names its own columns, so row 11 reads male_xs into slot 4 and
				// female_xs into slot 5, and so on through row 17 for 3XL.
				for (int i = sizeStartPosition; i < sizeStartPosition + sizeCount; i++){
					item.get(i)[4] = cursor.getInt(cursor.getColumnIndex((String) item.get(i)[2]));
					item.get(i)[5] = cursor.getInt(cursor.getColumnIndex((String) item.get(i)[3]));
				}
				item.get(sizeSpecialPosition)[3] = cursor.getString(cursor.getColumnIndex((String) item.get(sizeSpecialPosition)[2]));
        		item.get(emailPosition)[3] = cursor.getString(cursor.getColumnIndex((String) item.get(emailPosition)[2]));
        		cursor.close();
        	}
        }
        dh.close();
        
        // The adapter holds these same array objects, so later writes through adapter.getItem also
        // change item.
        for (int i = 0; i < item.size(); i++) {
            adapter.add(item.get(i));
        }
        
        lv = (ListView)v.findViewById(android.R.id.list); 
        lv.setItemsCanFocus(true);
        lv.setDividerHeight(0);
        lv.setAdapter(adapter);
        
    }
    
    /**
     * Switches embroidery on or off and empties its area text, chosen images and the cached views
     * of rows 0 to 8, so getView builds them again in the new state. Must run only after
     * onActivityCreated, since it uses adapter and lv.
     */
    public void updateIsChecked(boolean IsChecked){
    	this.IsChecked = IsChecked;
    	adapter.getItem(embAreaPosition)[3] = "";
    	adapter.getItem(embAreaPosition)[1] = null;
        adapter.getItem(embTitlePosition)[1] = null;
        for(int i = embStartPosition; i < embStartPosition + embCount; i++){
        	adapter.getItem(i)[1] = null;
        	adapter.getItem(i)[2] = new byte[0];
        }
       
    	adapter.notifyDataSetChanged();
    	lv.smoothScrollToPosition(0);
    }
    
    public boolean getIsChecked(){
    	return IsChecked;
    }
    
    /**
     * Builds each row by its position and stores it in slot 1 of the row's array, so the same
     * view, with whatever was typed into it, is returned on every later call; the recycled
     * convertView passed in is ignored.
     */
    public class CustomAdapter extends ArrayAdapter<Object[]> {
 
        public CustomAdapter(Context context) {
            super(context, 0);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	// A null slot 1 means the row has no cached view yet, either on first display or after
        	// updateIsChecked cleared it.
        	if(getItem(position)[1] == null){
	        	
	        	if(position == sizeTitlePosition){
	        		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		        	TextView textView = new TextView(getActivity());
			        textView.setLayoutParams(lp);
			        textView.setTextSize(18);
			        textView.setTypeface(null, Typeface.BOLD);
			        textView.setText((String)getItem(position)[0]);
			        convertView = textView;
		        	getItem(position)[1] = convertView;
	        	} else if(position == sizeGenderPosition){
	        		convertView = LayoutInflater.from(getContext()).inflate(R.layout.quote_gender_title, null);
	        		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		        			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        		convertView.setLayoutParams(lp);
	        		getItem(position)[1] = convertView;
	        	} else if(position >= sizeSpecialPosition){
	        		convertView = LayoutInflater.from(getContext()).inflate(R.layout.special_size, null);
					TextView title = (TextView)convertView.findViewById(R.id.special_size);
					title.setText((String)getItem(position)[0]);
					if(position == emailPosition){
						EditText email = (EditText)convertView.findViewById(R.id.txt);
						email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}
					EditText txt = (EditText)convertView.findViewById(R.id.txt);
					txt.setText((String)getItem(position)[3]);
		        	getItem(position)[1] = convertView;
	        	} else if(position >= sizeStartPosition && position < sizeStartPosition + sizeCount){
	        		convertView = LayoutInflater.from(getContext()).inflate(R.layout.quote_item, null);
	        		TextView txt1 = (TextView)convertView.findViewById(R.id.txt1);
	        		TextView txt2 = (TextView)convertView.findViewById(R.id.txt2);
	        		EditText ed1 = (EditText)convertView.findViewById(R.id.ed1);
	        		EditText ed2 = (EditText)convertView.findViewById(R.id.ed2);
	        		txt1.setText((String)getItem(position)[0]);
	        		txt2.setText((String)getItem(position)[0]);
	        		// A zero quantity shows as an empty field, so a stored 0 appears blank and 12
	        		// appears as "12".
	        		ed1.setText((Integer)getItem(position)[4] == 0 ? "" : Integer.toString((Integer)getItem(position)[4]));
	        		ed2.setText((Integer)getItem(position)[5] == 0 ? "" : Integer.toString((Integer)getItem(position)[5]));
	        		getItem(position)[1] = convertView;
	        	} else if(position >= embStartPosition && position < embStartPosition + embCount){
	        		// With embroidery off, an empty View stands in so the row takes no visible
	        		// space.
	        		if(!IsChecked){
	        			convertView = new View(getActivity());
	        		} else{
	        			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			                    LayoutParams.MATCH_PARENT, 200);
		                convertView = LayoutInflater.from(getContext()).inflate(R.layout.upload_row, null);
		                convertView.setLayoutParams(lp);	
		                
		                TextView title = (TextView)convertView.findViewById(R.id.txt);
						title.setText((String)getItem(position)[0]);
						
						Button upload = (Button)convertView.findViewById(R.id.upload);
						
						ImageView img = (ImageView)convertView.findViewById(R.id.img);
						
						byte[] imgSource = (byte[])getItem(position)[2];
						// An empty array means no image has been chosen, so nothing is decoded; a
						// stored blob is decoded into the preview.
						if(imgSource.length != 0){
							Bitmap newBitmap = BitmapFactory.decodeByteArray(imgSource, 0, imgSource.length);
							img.setImageBitmap(newBitmap);
						}
						
						upload.setOnClickListener(new View.OnClickListener() {
				            public void onClick(View arg0) {
				                final AlertDialog.Builder getImageFrom = new AlertDialog.Builder(getActivity());
				                getImageFrom.setTitle("Select Image");
				                final CharSequence[] opsChars = {"Take Picture", "Open Gallery"};
				                getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                        // Index 1 is "Open Gallery"; index 0, "Take Picture",
				                        // falls to the camera branch.
				                        if (which == 1) {
				                            final Intent photoPickerIntent = new Intent (Intent.ACTION_PICK);
				                            photoPickerIntent.setType("image/*");
				                            // The row position, 1 to 7, is the request code, which
				                            // lets the returned result be matched to its upload
				                            // area.
				                            startActivityForResult(photoPickerIntent, position);
				                        } else {
				                            // Intent to open camera

				                            final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				                            startActivityForResult(i, position);
				                        }
				                        dialog.dismiss();
				                    }
				                });
				                final AlertDialog alertDialog = getImageFrom.create();
				                alertDialog.show();
				            }
				        });
	        		}
	        		// The view is cached in both states, so an upload row keeps its empty
	        		// placeholder until updateIsChecked clears slot 1.
	        		getItem(position)[1] = convertView;
	        	} else if(position == embAreaPosition){
	        		// Unlike upload rows, the area and title rows cache only the full view; with
	        		// embroidery off a fresh placeholder is made on each call.
	        		if(!IsChecked){
	        			convertView = new View(getActivity());
	        		} else {
	        			convertView = LayoutInflater.from(getContext()).inflate(R.layout.special_size, null);
						TextView title = (TextView)convertView.findViewById(R.id.special_size);
						title.setText((String)getItem(position)[0]);
						EditText txt = (EditText)convertView.findViewById(R.id.txt);
						txt.setText((String)getItem(position)[3]);
			        	getItem(position)[1] = convertView;
	        		}     		
	        	} else if (position == embTitlePosition){
	        		if(!IsChecked){
	        			convertView = new View(getActivity());
	        		} else {
	        			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			        			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					        	TextView textView = new TextView(getActivity());
						        textView.setLayoutParams(lp);
						        textView.setTextSize(18);
						        textView.setTypeface(null, Typeface.BOLD);
						        textView.setText((String)getItem(position)[0]);
						        convertView = textView;
			        	getItem(position)[1] = convertView;
	        		}
	        	}
        	} else{
        		convertView = (View)getItem(position)[1];
        	}
        	
        	return convertView;
        }
 
    }
	
}
