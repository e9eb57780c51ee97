/*
 * Shows the about page: an HTML-formatted description above a ViewPager of six image slides that
 * advances by itself. onCreateView inflates the layout only once and keeps it in a field, so later
 * calls reuse the same view, pager and handler. Each call then posts the slideshow runnable, which
 * moves to the next page and reposts itself. onDestroyView removes the pending runnable, and that
 * is the only thing that stops the chain. Slides come from the inner adapter, which builds one
 * image fragment per drawable when the pager asks for it.
 */
package com.welritro.cyuniform;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

public class AboutUsFragment extends Fragment {

	/**
	 * Must equal the number of drawables in the adapter's list, because getCount returns it and
	 * getItem indexes that list by position; a larger value would throw IndexOutOfBoundsException.
	 */
	private static final int NUM_PAGES = 6;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private Timer timer;
	Handler mSlideshowHandler;
	/**
	 * Kept across onDestroyView and onCreateView, so the fragment reuses one inflated layout for
	 * its whole life.
	 */
	private View view;


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {


		String slideImgPadding = getActivity().getResources().getString(R.dimen.slide_img_padding);
		Log.i("AboutUsFragment",slideImgPadding);
		// Only the first call builds the view; later calls reuse it but must first detach it from
		// its old parent, since a view that still has a parent can't be added to a new container.
		if(view==null){
			view = inflater.inflate(R.layout.about_us, container, false);
			
			TextView txt = (TextView) view.findViewById(R.id.txtDescription);
			txt.setText(Html.fromHtml(getString(R.string.about_description)));

			// ViewPager and its adapter use support library fragments.
			mPager = (ViewPager) view.findViewById(R.id.pager);
			mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
			mPager.setAdapter(mPagerAdapter);

			// A Handler made here binds to the UI thread's looper, so runSlideshow runs on the
			// thread that may touch the pager.
			mSlideshowHandler = new Handler();
		}else{
			((ViewGroup)view.getParent()).removeView(view);
		}
		// Each time the view is shown the slideshow starts; onDestroyView stops it.
		mSlideshowHandler.postDelayed(runSlideshow,2000);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this the runnable would keep reposting itself after the view is gone.
		mSlideshowHandler.removeCallbacks(runSlideshow);
	}

	/**
	 * Each run moves one page forward with animation and reposts itself 4000 ms later, so after
	 * the first 2000 ms delay the slide changes every 4 s. The modulo wraps around: from page 5,
	 * (5 + 1) % 6 = 0 goes back to the first slide.
	 */
	private Runnable runSlideshow = new Runnable() {

		public void run() {
			mPager.setCurrentItem((mPager.getCurrentItem() + 1) % NUM_PAGES, true);

			mSlideshowHandler.postDelayed(runSlideshow, 4000);
		}
	};

	/**
	 * A simple pager adapter that represents 6 SlidePicFragment
	 * objects, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Filled by the instance initializer below when the adapter is built; position 0 maps to
		 * about2 and position 5 to about11.
		 */
		ArrayList<Integer> resID = new ArrayList<Integer>();

		{
			resID.add(R.drawable.about2);
			resID.add(R.drawable.about3);
			resID.add(R.drawable.about4);
			resID.add(R.drawable.about6);
			resID.add(R.drawable.about9);
			resID.add(R.drawable.about11);
		}

		@Override
		public Fragment getItem(int position) {
			// Position runs from 0 to NUM_PAGES - 1.
			return newSlidePicFragment(resID.get(position));
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		/**
		 * Makes a new fragment on every call; FragmentStatePagerAdapter drops pages far from the
		 * current one and calls getItem again when they come back.
		 */
		public Fragment newSlidePicFragment(int resId) {
			SlidePicFragment spf = new SlidePicFragment();
			spf.setImageResource(resId);
			return spf;
		}

	};

}
