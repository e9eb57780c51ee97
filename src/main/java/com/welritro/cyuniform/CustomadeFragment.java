/*
 * Shows a product customising page in a WebView and lets the user save the current design as a
 * favourite or ask for a quote. When a page on the same host as the starting URL finishes loading,
 * injected script sends the series id, image paths and customade URL back through a JavaScript
 * bridge into fields of this fragment. Save downloads those images to build a preview dialog.
 * Confirming that dialog runs an AsyncTask that downloads them again as PNG bytes and stores them,
 * with the title and quote values, in the local database. Quote opens a quote form whose callback
 * stores its values and starts the same save flow.
 */
package com.welritro.cyuniform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welritro.cyuniform.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class CustomadeFragment extends Fragment implements QuoteFromFragment.quoteListener {

	Button btnSave;
	Button btnQuote;
	WebView webView;
	public String base_url = "";
	ProgressDialog dialog;
	WebView customade;
	/**
	 * Filled in the background save, with one byte array per entry of imgSrc.
	 */
	byte[][] imgArray;


	AlertDialog saveDialog;

	/**
	 * Host is put in front of every image path the page reports, with no separator added, so the
	 * paths must be relative to it.
	 */
	String series_id; String Host="http://www.vendor.example";
	String gender0Name = "";
	String gender1Name = "";
	public CustomadeFragment() {
		
	}
	/**
	 * Quote details saved with a favourite; reset when the view is created and whenever the hidden
	 * state changes.
	 */
	ContentValues quoteValues;
	public CustomadeFragment(String url) {
		
		this.base_url = url;
		setArguments(Util.args("url", url));
	}
	/**
	 * Used as the title of the pushed quote form, and replaced by the text typed in the save
	 * dialog before each save.
	 */
	String title = "Customade Quotation";

	/**
	 * Written by WebView callbacks on the UI thread and read by bridge methods, which the WebView
	 * calls on a background thread; volatile makes each write visible to those reads.
	 */
	private volatile boolean pageOnBaseHost = false;

	/**
	 * Hosts are compared ignoring case. A base URL or page URL with no host gives false, and so
	 * does any parse failure.
	 */
	private boolean isBaseHost(String url) {
		try {
			String baseHost = Uri.parse(base_url).getHost();
			String host = Uri.parse(url).getHost();
			return baseHost != null && baseHost.equalsIgnoreCase(host);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		base_url = getArguments().getString("url");
		View view = inflater.inflate(R.layout.products_view, container, false);
		// Permitting everything lets the image downloads in btnSaveEvent, which run on the UI
		// thread, go ahead without a network-on-main-thread error.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
			StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


		quoteValues = new ContentValues();
		customade = (WebView) view.findViewById(R.id.webView1);

		dialog = new ProgressDialog(getActivity());
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnQuote = (Button) view.findViewById(R.id.btnQuote);
		
		customade.getSettings().setJavaScriptEnabled(true);
		customade.getSettings().setDomStorageEnabled(true);
		// Page scripts reach this object as the global javascriptAccessor.
		customade.addJavascriptInterface(new JavascriptAccessor(),
				"javascriptAccessor");
		WebViewClient webClient = new WebViewClient() {
			// Override page so it's load on my view only

			 @Override
			 public void onPageStarted(WebView view, String url, Bitmap favicon)
			 {
				 super.onPageStarted(view, url, favicon);
				 // Reset as each page starts, so bridge calls from a page on another host are
				 // dropped from the first moment it loads.
				 pageOnBaseHost = isBaseHost(url);
			 }

			 @Override 
			 public void onPageFinished(WebView view, String url)
			 { 
				 if(dialog.isShowing()){
                   dialog.dismiss();
                   }
				 // Checked again with the finished URL; pages on other hosts get no injected
				 // script.
				 pageOnBaseHost = isBaseHost(url);
				 if(!pageOnBaseHost){
					 return;
				 }
				
					// Collect series id, image sources and customade url from the page
					view.loadUrl(
							"javascript:$(function(){"
							+ "var imgArray=[];"
							+ "$('#customade_image_changer').children().each(function(){"
							+ "if($(this).children().length==1){"
							+ "imgArray.push($(this).children().attr('src'));}"
							+ "});"
							+ "javascriptAccessor.getSeriesID($('#series_id').val());"
							+ "javascriptAccessor.getImgSrc(imgArray);"
							+ "javascriptAccessor.getCustomadeUrl($('#customade_url').val());"
							+ "});");
			 }
			 
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself, so onPageStarted and
				// onPageFinished track each new page.
				return false;
				
			}
		};
		customade.setWebViewClient(webClient);
		customade.loadUrl(base_url);
		dialog.setMessage("Loading..Please wait.");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				btnSaveEvent();
			}
		});
		
		btnQuote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The host is null when the fragment is detached, and the click then does nothing.
				// Registering this fragment as listener routes the form's save back to
				// onlineSaveFavorite.
				MainActivity host=(MainActivity)getActivity();
				if(host!=null){	
					QuoteFromFragment qff=	new QuoteFromFragment("-1",series_id,customade_url);
					qff.setquoteListener(CustomadeFragment.this);
					host.pushFragment(qff, title);
				
				}
			}
		});
		
		
		return view;
	}

	/**
	 * Decodes the image and re-encodes it as PNG, which is lossless, so the quality value of 100
	 * has no effect.
	 */
	public byte[] processImage(URL url)
	{
	    byte[] bs = null;
		try {
		InputStream ist = url.openConnection().getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(ist);
		ist.close();
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	    bs = stream.toByteArray();
		}catch(Exception e){
			// A picture that can't be had fails the save, which then stores nothing.
			throw new RuntimeException(e);
		}
	    return bs;
	}
	
	
	String[] imgSrc={""};
	String img1_link="";
	String img2_link="";
	String img3_link="";
	String is_customade="";
	String customade_url="";

	private class JavascriptAccessor {

		/**
		 * Each bridge setter ignores calls while the current page is not on the base host, so
		 * stored values only come from base-host pages.
		 */
		public void getSeriesID(String data) {
			if(!pageOnBaseHost) return;
		    series_id = data;
		}
		
		public void getImg3(String data) {
			if(!pageOnBaseHost) return;
		    img3_link = data;
		}
		
		public void getImg2(String data) {
			if(!pageOnBaseHost) return;
		    img2_link = data;
		}
		
		public void getImg1(String data) {
			if(!pageOnBaseHost) return;
		    img1_link = data;
		}
		
		public void getCustomadeUrl(String data) {
			if(!pageOnBaseHost) return;
			customade_url=data;
		}
		
		/**
		 * Replaces the whole array; its length sets how many images the next save downloads.
		 */
		public void getImgSrc(String[] data) {
			if(!pageOnBaseHost) return;
			imgSrc=data;

		}
		

	}


	/**
	 * Callback from the quote form: keeps its values, then opens the same save dialog as the Save
	 * button.
	 */
	@Override
	public void onlineSaveFavorite(ContentValues value) {
		quoteValues=value;
		btnSaveEvent();
	}

	class saveFavorite extends AsyncTask<String, Void, Boolean>{

		private Exception exception;
		private ProgressDialog saving;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			// The dialog can't be cancelled and stays up until onPostExecute closes it.
			saving = new ProgressDialog(getActivity());
			saving.setMessage("Saving...");
			saving.setCanceledOnTouchOutside(false);
			saving.setCancelable(false);
			saving.show();
		}
				
		@Override
		protected void onPostExecute(Boolean result) {
			
			super.onPostExecute(result);
			// Shows one toast for either result and then closes the saving dialog.
			if(result){
				Toast.makeText(getActivity(), "Successfully saved, please view your saved record at Favorite." , Toast.LENGTH_LONG).show();	
			}else{
				Toast.makeText(getActivity(), "Failed to add into favorite, please check your connection ." , Toast.LENGTH_LONG).show();										
			}
			if(saving.isShowing()){
				saving.dismiss();
			}
			
		}

		@Override
		protected Boolean doInBackground(String... values) {

			try{

				// Sized to the current imgSrc, so three reported paths mean three downloads, with
				// imgArray[i] holding the bytes of imgSrc[i].
				imgArray=new byte[imgSrc.length][];
				
				for(int i=0;i<imgSrc.length;i++)
					imgArray[i]=processImage(new URL(Host+imgSrc[i]));
				
				DatabaseHelper db=new DatabaseHelper(getActivity());
				// parseInt throws when series_id is null or not a number; the catch below turns
				// that into a failed save. The same byte arrays are passed for both image
				// arguments.
				db.insertIntoFavorite(Integer.parseInt(series_id), title, "1",customade_url, imgArray, imgArray,quoteValues);
			

				return true;
			}catch(Exception e){
			// Any failure, whether a download, the number parse or the database insert, makes the
			// task return false.
			exception=e;Log.d("",e.toString());	return false;}
		}
	}

	public void btnSaveEvent(){

		// Lays out the dialog as an EditText with id 1 at the top and the thumbnails placed below
		// it by a BELOW rule that names that id.
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		RelativeLayout thumbnailLayout=new RelativeLayout(getActivity());
		RelativeLayout dialogLayout=new RelativeLayout(getActivity());

		try{
			// Images are downloaded one after another on the calling thread; one failure skips the
			// dialog and shows the failure toast instead.
			for(String src:imgSrc){
				URL url = new URL(Host+src);
				InputStream ist = url.openConnection().getInputStream();
				ImageView img=new ImageView(getActivity());
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				Bitmap imgBitmap = BitmapFactory.decodeStream(ist);	  
				ist.close();
				img.setImageBitmap(imgBitmap);
				thumbnailLayout.addView(img);
			}
			RelativeLayout.LayoutParams imglp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			imglp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imglp.addRule(RelativeLayout.BELOW,1);  	
			thumbnailLayout.setLayoutParams(imglp);

			EditText txt=new EditText(getActivity());
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			txt.setLayoutParams(lp);
			// The same id is used by the BELOW rule above and by the lookup in the Save handler;
			// changing one means changing both.
			txt.setId(1);
			dialogLayout.addView(txt);
			dialogLayout.addView(thumbnailLayout);
			builder.setView(dialogLayout);
			builder.setTitle("Enter title:");
			builder.setPositiveButton("Save",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// saveDialog is assigned just before the dialog is shown, so it is set by the
					// time Save can be pressed.
					EditText titleView=((EditText) saveDialog.findViewById(1));
					title=titleView.getText().toString();
					saveFavorite service =new saveFavorite();
					service.execute("");
				  
				}
			});
			saveDialog = builder.create();
			saveDialog.show();
			
		
		}catch (Exception e) {
			Log.d("", e.toString());
			Toast.makeText(getActivity(), "Failed to add into favorite, please check your connection .", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Any hide or show discards the quote values, so a later save from the Save button stores an
	 * empty set.
	 */
	@Override
	  public void onHiddenChanged(boolean hidden){
	    super.onHiddenChanged(hidden);
	    quoteValues=new ContentValues();
	  }
	
	
}
