/*
 * Shows an alert dialog with a bitmap preview and a title field, and on Save hands the typed text
 * to the registered MyDialogListener. Callers pass the bitmap to the constructor and register the
 * listener with setMyDialogListener before Save is pressed.
 */
package com.welritro.cyuniform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class dialogFragment extends DialogFragment{
	AlertDialog alertDialog;
	MyDialogListener listener;
	Bitmap img;
	
	public dialogFragment(){}
	
	public dialogFragment(Bitmap img){
		this.img = img;
	}
	
	@Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		  String title = "Enter Title:";
		  View v = getActivity().getLayoutInflater().inflate
		      (R.layout.dialog_layout, null);
		  
		  ImageView imgView = (ImageView)v.findViewById(R.id.img);
		  // With the no-argument constructor img stays null and the preview is left empty.
		  imgView.setImageBitmap(img);
		  
			 
		  alertDialog = new AlertDialog.Builder(getActivity())
		     .setView(v)
		     .setTitle(title)
		     .setPositiveButton("Save", 
		        new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		          // The alertDialog field is set by the time this runs, since the click can only
		          // come after create returns.
		          doPositiveClick(alertDialog);
		         }
		       }
		      )
		  .create();

		  return alertDialog;
		 }
	
	public void setMyDialogListener(MyDialogListener listener){
		this.listener = listener;
	}
	
	public void doPositiveClick(AlertDialog dialog) {
		// The title field is found through the dialog because it lives in the layout passed to
		// setView.
		EditText title = (EditText)dialog.findViewById(R.id.title);
		// A dialog that the system made anew, after a rotation, has no listener: Save only closes it.
		if (listener != null)
			listener.saveToFavorite(title.getText().toString());
	}
 
	public void doNegativeClick() {
		Log.i("FragmentAlertDialog", "Negative click!");
	}
	
	public interface MyDialogListener {
		public void saveToFavorite(String text);
	}
 
}
