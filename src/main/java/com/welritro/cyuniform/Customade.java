/*
 * Shows one web page in a WebView and sends every link the user follows to a new
 * ProductsViewFragment pushed on MainActivity, so this view stays on its first page. The URL
 * travels in the fragment arguments under the key "url", and onCreateView reads it from there
 * rather than from the field. A modal progress dialog is shown while the page loads and closed
 * when a page finishes.
 */
package com.welritro.cyuniform;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welritro.cyuniform.util.Util;

public class Customade extends Fragment {

	public String base_url = "";
	ProgressDialog dialog;

	/**
	 * The platform recreates fragments through the no-argument constructor; the saved arguments
	 * then still carry the URL.
	 */
	public Customade() {
		
	}
	/**
	 * The URL goes into the arguments as well as the field, so it survives recreation.
	 */
	public Customade(String url) {
		
		this.base_url = url;
		setArguments(Util.args("url", url));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Requires arguments; on an instance made only through the no-argument constructor,
		// getArguments is null and this line throws.
		base_url = getArguments().getString("url");
		View view = inflater.inflate(R.layout.customade, container, false);
		final WebView customade = (WebView) view.findViewById(R.id.webView1);
		dialog = new ProgressDialog(getActivity());

		customade.getSettings().setJavaScriptEnabled(true);
		WebViewClient webClient = new WebViewClient() {

			 @Override 
			 public void onPageFinished(WebView view, String url)
			 { 
			 	
                 // Later page finishes find the dialog already closed, so it is closed only while
                 // it is still showing.
                 if(dialog.isShowing()){
                   dialog.dismiss();
                   } 

                 view.setFocusable(true);

			 }
			// Links open in a new products view fragment
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				MainActivity m = (MainActivity) getActivity();
				// Requires the host to be MainActivity, or the cast throws. Returning true stops
				// this WebView from loading the link itself.
				m.pushFragment(new ProductsViewFragment(url), "");
				return true;
			}
		};
		customade.setWebViewClient(webClient);
		customade.loadUrl(base_url);

		customade.setFocusable(true);
		customade.setFocusableInTouchMode(true);
		customade.requestFocus(View.FOCUS_DOWN);
		

		// Requesting focus on each touch lets fields in the page take keyboard input; returning
		// false leaves the event for the WebView to handle.
		customade.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					v.requestFocus();
					break;
				}
				return false;
			}
		});
		// The dialog can't be cancelled by the user, so only onPageFinished closes it.
		dialog.setMessage("Loading..Please wait.");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		return view;
	}

}
