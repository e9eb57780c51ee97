/*
 * Main screen: it puts the bundled database in place before showing its layout and routes image
 * results back into a QuoteFragment list. startActivityFromFragment records the launching
 * fragment, the request code and the intent action. onActivityResult then uses these to find the
 * list row at that position, scale the image to 150 by 150, store it as PNG bytes in the row's
 * slot 2 and show it in the row's ImageView. The request code is treated as the row position.
 */
package com.welritro.cyuniform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welritro.cyuniform.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MainActivity extends BaseActivity {
	/**
	 * intentType, mFrag and position are set together in startActivityFromFragment and read
	 * together in onActivityResult.
	 */
	private String intentType;
    ImageView img;
    	
    private QuoteFragment mFrag;
    private int position;
    
    Util util;
    
    int count = 0;
    
    public MainActivity() {
    	super("Main");
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        util = new Util(this);
        try {
            // The copy runs before setContentView, so code reached from the layout opens the
            // copied file rather than an empty one.
            new DatabaseHelper(this).createDataBase();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        setContentView(R.layout.content_frame);
    } 
    
    public void startActivityFromFragment (Fragment fragment, Intent intent, int requestCode){        	
		super.startActivityFromFragment(fragment, intent, requestCode);
		try{
			// Any other fragment fails the cast and leaves mFrag null, so its results are ignored
			// below.
			mFrag = (QuoteFragment) fragment;	
		}catch(Exception e){
			mFrag = null;
		}		
		// The request code doubles as the row index in the QuoteFragment list; for example, code 2
		// updates the third row.
		position = requestCode;
		intentType = intent.getAction();
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (mFrag != null){
			if(resultCode == RESULT_OK){
				ListView lv =(ListView) mFrag.getView().findViewById(android.R.id.list);
				QuoteFragment.CustomAdapter adapter = (QuoteFragment.CustomAdapter) lv.getAdapter();
				// Each adapter entry keeps the row view in slot 1 and the image bytes in slot 2.
				View v = (View) adapter.getItem(position)[1];
				ImageView imgView = (ImageView) v.findViewById(R.id.img);
				Bitmap newBitmap;
				if(intentType == MediaStore.ACTION_IMAGE_CAPTURE){
					// The camera result carries a Bitmap in the "data" extra, scaled here to
					// exactly 150 by 150 without filtering.
					newBitmap = Bitmap.createScaledBitmap((Bitmap) data.getExtras().get("data"), 150, 150, false); 
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					newBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] imageInByte = stream.toByteArray();
					adapter.getItem(position)[2] = imageInByte;
					imgView.setImageBitmap(newBitmap);					
				}else if(intentType == Intent.ACTION_PICK){										
					try {
						// The picked image is decoded with sampling toward 150 by 150, then scaled
						// to exactly that size and stored as PNG bytes in item [2], as above.
						newBitmap = Bitmap.createScaledBitmap(Util.decodeSampledBitmapFromResource(getResources(), data.getData(),150,150), 150, 150, false);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						newBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						adapter.getItem(position)[2] = stream.toByteArray();
						imgView.setImageBitmap(newBitmap);						
					} catch (IOException e) {
						// On failure the row keeps its previous image and bytes.
						e.printStackTrace();
					}							
				}							
			}
		}
	}
	
	public class Uploader {
	    public void upload() {
	    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	    	photoPickerIntent.setType("image/*");
	    	// This call goes straight through the activity, not startActivityFromFragment, so
	    	// mFrag, position and intentType keep whatever the last fragment launch set.
	    	startActivityForResult(photoPickerIntent, 1);			    	
	    }
	}	
}
