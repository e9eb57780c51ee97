package com.welritro.cyuniform;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.welritro.cyuniform.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
public class ProductsViewFragment extends Fragment implements dialogFragment.MyDialogListener, QuoteFromFragment.quoteListener{


	/**
	 * Page address for the WebView; onCreateView re-reads it from the fragment arguments, so the
	 * value set here by the constructor is not the one used.
	 */
	public String base_url = "";
	
	/**
	 * Prefix for the image paths the page reports; thumbnail_link, img1_link and img2_link are
	 * joined to it before any download.
	 */
	String Host = "http://www.catalog.example";
	/**
	 * Display names parsed from the last intercepted link. They keep their value between links, so
	 * a link naming only one of them leaves the other as it was.
	 */
	String gender0Name = "";
	String gender1Name = "";
	String title = "";
	String img1_link = "";
	String img2_link = "";
	String thumbnail_link = "";
	/**
	 * Stays null until the page script reports it; saveFavorite later parses it as an int.
	 */
	String series_id;
	/**
	 * When "1", links are not intercepted and load normally; onCreateView sets it to "0" before
	 * the first load.
	 */
	String is_customade = "";
	String customade_url = "";
	
	
	/**
	 * Quote details passed to DatabaseHelper with each favorite. It is emptied in onCreateView and
	 * onHiddenChanged and replaced only by onlineSaveFavorite, so a plain save passes an empty
	 * set.
	 */
	ContentValues quoteValues;
	
	
	WebView webView;
	Button btnSave;
	Button btnQuote;
	
	ProgressDialog dialog;
	
	/**
	 * Needed so the framework can recreate the fragment; the url then comes back through the
	 * arguments.
	 */
	public ProductsViewFragment(){
	}
	
	public ProductsViewFragment(String url){
		this.base_url = url;
		// Storing the url in the arguments lets it survive recreation, which the field alone would
		// not.
		setArguments(Util.args("url", url));
	}
	
	
	@Override 
	  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
		// Inflate the layout for this fragment
		base_url = getArguments().getString("url");
		View view = inflater.inflate(R.layout.products_view, container, false);
		
	    
	    
		// StrictMode exists from API level 9. Permitting everything on this thread is what lets
		// the button handlers open network connections on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy); 
        }
		
		
		quoteValues = new ContentValues();
		
		webView = (WebView)view.findViewById(R.id.webView1);
		btnSave = (Button)view.findViewById(R.id.btnSave);

		btnQuote = (Button)view.findViewById(R.id.btnQuote);
		
		dialog = new ProgressDialog(getActivity());
			
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
	
		// Injected scripts call back through this name; WebView invokes these callbacks on its own
		// thread, not the main thread.
		webView.addJavascriptInterface(new JavascriptAccessor(), "javascriptAccessor");
	
		WebViewClient webClient = new WebViewClient() {
		     @Override
		     public void onPageFinished(WebView view, String url)
		     {
		    	 // Any finished page, including later navigations, closes the loading dialog if it
		    	 // is still up.
		    	 if(dialog.isShowing()){
		    		 dialog.dismiss();
		    	 }   
		     }
		     
		     @Override
		     public  boolean shouldOverrideUrlLoading (WebView  view, String  url){
		    	boolean result = false;
		    	// Returning false for all other links lets the WebView follow them itself.
		    	if(!is_customade.equalsIgnoreCase("1")){
		    		if(url.contains("cyappsdetails://")){
						if(url.contains("$$")){
							gender0Name = url.substring(url.indexOf("0&&")+3, url.indexOf("$$"));
							gender1Name = url.substring(url.indexOf("1&&")+3);
						}else{
							if(url.contains("display_gender_0")){
								gender0Name = url.substring(url.indexOf("0&&")+3);
							}
							if(url.contains("display_gender_1")){
								gender1Name = url.substring(url.indexOf("1&&")+3);
							}
						}		    		
			    		

	
			    		// With both names, the gender1 element's image goes to img1_link and the
			    		// gender0 element's image to img2_link. $(function(){...}) runs the reads
			    		// once the DOM is ready, and jsString escapes the names because they are
			    		// pasted into a quoted id selector.
			    		if(gender0Name != "" && gender1Name != ""){
			    			title = gender0Name+" && "+gender1Name;
			    			view.loadUrl("javascript:$(function(){"+
			    					"javascriptAccessor.getSeriesID($('#series_id').val());"+
									"javascriptAccessor.getImg1($('#"+jsString(gender1Name)+"').attr('src'));"+
									"javascriptAccessor.getImg2($('#"+jsString(gender0Name)+"').attr('src'));"+ 
									"javascriptAccessor.getThumbnail($('.highlighted').attr('src'));"
									+"});");
			    			
			    		}else if(gender0Name != ""){
			    			// With one name only img1_link is filled; img2_link keeps whatever an
			    			// earlier link left in it.
			    			title = gender0Name;
			    			view.loadUrl("javascript:$(function(){"+
			    					"javascriptAccessor.getSeriesID($('#series_id').val());"+
									"javascriptAccessor.getImg1($('#"+jsString(gender0Name)+"').attr('src'));"+
									"javascriptAccessor.getThumbnail($('.highlighted').attr('src'));" +
								"});");
			    		}else if(gender1Name != ""){
			    			title = gender1Name;
			    			view.loadUrl("javascript:$(function(){"+
			    					"javascriptAccessor.getSeriesID($('#series_id').val());"+
									"javascriptAccessor.getImg1($('#"+jsString(gender1Name)+"').attr('src'));"+
									"javascriptAccessor.getThumbnail($('.highlighted').attr('src'));" +
								"});");
			    		}
			    		getActivity().setTitle(title);
			    		// Returning true stops the WebView from trying to open the custom-scheme
			    		// link.
			    		result = true;
		    		}
		    	}
	    		 
	    		return result;
		     }		     
		};
		
		webView.setWebViewClient(webClient);
		
		
			is_customade = "0";
			webView.loadUrl(base_url);
		
	    dialog.setMessage("Loading..Please wait.");
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    // The user can't cancel this dialog, so it stays up until onPageFinished dismisses it.
	    dialog.show();
	    
	    btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try{
					// Runs on the main thread, allowed by the StrictMode policy above. Any
					// failure, such as a bad URL or a lost connection, ends in the toast and no
					// dialog.
					URL thumbnailUrl = new URL(Host+thumbnail_link);
					InputStream ist = thumbnailUrl.openConnection().getInputStream();
				    Bitmap thumbnailImg = BitmapFactory.decodeStream(ist);
				    ist.close();
				    
				    dialogFragment alertDialog = new dialogFragment(thumbnailImg);
					// The dialog reports the entered title back through saveToFavorite.
					alertDialog.setMyDialogListener(ProductsViewFragment.this);
					
					
					
					
					alertDialog.show(getFragmentManager(), "confirm");
				}catch(Exception e){
					Toast.makeText(getActivity(), "Failed to add into favorite, please check your connection .", Toast.LENGTH_LONG).show();
				}
			}
	    });
	    
	    btnQuote.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MainActivity host = (MainActivity) getActivity();
				if (host != null){
					// onlineSaveFavorite receives the quote's values back through this listener.
					QuoteFromFragment qff = new QuoteFromFragment("-1",series_id,"");
					qff.setquoteListener(ProductsViewFragment.this);				
					host.pushFragment(qff, title);
				}
			}
	    });
	
	    return view;
	 }
	
	

	private static String jsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Downloads, decodes and re-encodes the image as PNG, which ignores the quality of 100. A
	 * stream that doesn't decode leaves bitmap null, so compress throws and the error is wrapped
	 * like any other failure.
	 */
	public byte[] processImage(URL url){
		byte[] img = null;
		try{
			InputStream ist = url.openConnection().getInputStream();
		    Bitmap bitmap = BitmapFactory.decodeStream(ist);
		    ist.close();
		    ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    img = stream.toByteArray();
	    }catch(Exception e){
			// A picture that can't be had fails the save, which then stores nothing.
			throw new RuntimeException(e);
		}
		return img;
	}
	@Override
	public void saveToFavorite(String title) {		
		// An empty title only shows a toast. If img1_link is empty, no task starts and nothing is
		// shown.
		if(title.length() == 0){
			Toast.makeText(getActivity(), "Title must no be null", Toast.LENGTH_SHORT).show();
		}else{
		
			saveFavorite service = new saveFavorite();
			if(img1_link.length() != 0 && img2_link.length() != 0){			
				// Arguments are in the order doInBackground reads them: series id, title,
				// thumbnail URL, is_customade, customade_url, then one or two image URLs.
				service.execute(series_id,title,Host+thumbnail_link,is_customade,customade_url,Host+img1_link,Host+img2_link);
			}else if(img1_link.length() != 0){				
				service.execute(series_id,title,Host+thumbnail_link,is_customade,customade_url,Host+img1_link);		
			}	
		}
			
		
	}
	
	public class Data{
		public String series_id = "";
		public String title = "";
		public String is_customade = "";
		public String customade_url = "";
		/**
		 * Images default to empty arrays, so an image that is not downloaded is stored as zero
		 * bytes rather than null.
		 */
		public byte[] img1 = new byte[0];
		public byte[] img2 = new byte[0];
		public byte[] thumbnail = new byte[0];
	}
	
	
	
	class saveFavorite extends AsyncTask<String,Void,Data>{
		
		private Exception exception;
		
		private ProgressDialog saving;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			saving = new ProgressDialog(getActivity());
			saving.setMessage("Saving...");
			saving.setCancelable(false);
			saving.setCanceledOnTouchOutside(false);
			saving.show();
		}
		@Override
		protected void onPostExecute(Data data) {
			super.onPostExecute(data);
			
			try{
				DatabaseHelper db = new DatabaseHelper(getActivity());
				// A null result from doInBackground makes these reads throw, so a failed download
				// ends in the failure toast. A series id that isn't a number fails the same way
				// through parseInt.
				byte[][] thumbnail = {data.thumbnail};
				
				db.insertIntoFavorite(
						Integer.parseInt(data.series_id),
						data.title,
						data.is_customade,
						data.customade_url,
						thumbnail,
						new byte[][]{data.img1,data.img2},
						quoteValues);
				Toast.makeText(getActivity(), "Successfully saved, please view your saved record at Favorite.", Toast.LENGTH_LONG).show();
			}catch(Exception e){
				Log.e("ProductsViewFragment",e.getMessage());
				Toast.makeText(getActivity(), "Failed to add into favorite, please check your connection .", Toast.LENGTH_LONG).show();
			}
			// Closed after both success and failure, since the user cannot cancel it.
			if(saving.isShowing()){
				saving.dismiss();
			}
		}

		@Override
		protected Data doInBackground(String... params) {
			
			Data result = new Data();
			try {				
				
				result.series_id = params[0];				
				result.title = params[1];
				
				URL url = new URL(params[2]);
				result.thumbnail = processImage(url);
				result.is_customade = params[3];
				result.customade_url = params[4];
				
				
			    // The sixth argument (img1_link) fills img2 and the seventh (img2_link) fills
			    // img1. With both, the stored pair is the gender0 image, then the gender1 image.
			    // With one, img1 stays empty and the image sits in img2.
			    if(params.length > 5){
			    	URL url1 = new URL(params[5]);
			    	result.img2 = processImage(url1);
			    }
			    if(params.length > 6){
			    	URL url1 = new URL(params[6]);
			    	result.img1 = processImage(url1);			    
			    }
				return result;
			} catch (Exception e) {
				// Returning null instead of rethrowing hands the failure to onPostExecute on the
				// main thread.
				this.exception = e;
				return null;
			}
			
	
		}
		
	}

	

	//Receives values read by the page's JavaScript
	private class JavascriptAccessor {
		/**
		 * Each setter only stores the value; the button handlers and saveToFavorite read these
		 * fields later.
		 */
		public void getSeriesID(String s) {
			series_id = s;
		}
		public void getThumbnail(String url) {
			thumbnail_link = url;
		}
		public void getImg2(String url) {
			img2_link = url;
		}
		public void getImg1(String url) {
			img1_link = url;
		}
		public void getCustomadeUrl(String url) {
			customade_url = url;
		}
		
	}


	@Override
	public void onlineSaveFavorite(ContentValues values) {
		// Keeps the quote's values so the following save stores them with the favorite, then opens
		// the same confirm dialog as the save button.
		quoteValues = values;
		try{
			URL thumbnailUrl = new URL(Host+thumbnail_link);
			InputStream ist = thumbnailUrl.openConnection().getInputStream();
		    Bitmap thumbnailImg = BitmapFactory.decodeStream(ist);
		    ist.close();
		    
		    dialogFragment alertDialog = new dialogFragment(thumbnailImg);
			alertDialog.setMyDialogListener(this);
			
			
			
			alertDialog.show(getFragmentManager(), "confirm");
		}catch(Exception e){
			Toast.makeText(getActivity(), "Failed to add into favorite, please check your connection .", Toast.LENGTH_LONG).show();
		}
	}
	
	
	 @Override
	 public void onHiddenChanged(boolean hidden) {
	        super.onHiddenChanged(hidden);
	        // Each time the fragment is shown or hidden, pending quote values are dropped and the
	        // product's title is put back on the activity.
	        quoteValues = new ContentValues();
	        getActivity().setTitle(title);
	 }
}
