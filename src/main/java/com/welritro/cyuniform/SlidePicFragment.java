/*
 * Shows a single drawable as the fragment's whole view. The resource id must be set through
 * setImageResource before the view is created, because onCreateView reads it then.
 */
package com.welritro.cyuniform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One About Us slide: the drawable given by setImageResource.
 */
public class SlidePicFragment extends Fragment {
	private int resId;

	public void setImageResource(int resId) {
		this.resId = resId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView img = new ImageView(getActivity());
		img.setImageResource(resId);
		return img;
	}
}
