package com.welritro.cyuniform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Hosts the menu and the content frame of the content_frame layout.
 */
public class BaseActivity extends SherlockFragmentActivity {
	private String mTitle;

	public BaseActivity(String title) {
		mTitle = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);
	}

	public int getScreenHeightInPixel() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Shows a menu entry's fragment in place of whatever the content frame held, pushed fragments
	 * included; the entry already shown is only uncovered. The title the menu has just set is kept.
	 */
	public void switchContent(Fragment fragment, String tag) {
		CharSequence title = getTitle();
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		setTitle(title);
		if (!fragment.isAdded())
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, tag).commit();
	}

	/**
	 * Shows a fragment over the current one, which is hidden until Back pops this step.
	 */
	public void pushFragment(Fragment fragment, String title) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = fm.findFragmentById(R.id.content_frame);
		if (current != null)
			ft.hide(current);
		ft.add(R.id.content_frame, fragment).addToBackStack(null).commit();
		setTitle(title);
	}
}
