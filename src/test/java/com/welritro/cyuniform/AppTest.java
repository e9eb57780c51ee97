package com.welritro.cyuniform;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;

/**
 * Starts MainActivity as the app does; AsyncTasks run inline so that a save ends within the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String PRODUCT_URL = "http://www.shop.example/uniform/series/12";
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startApp() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Turns the screen: the system makes the activity and its fragments anew from their saved state. */
	void rotate() {
		activity = controller.recreate().get();
		idle();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	Fragment menu(int position) {
		ListFragment menu = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		menu.getListView().performItemClick(null, position, position);
		idle();
		return content();
	}

	Fragment content() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Picks a tab and returns the fragment that it puts into the tab content. */
	Fragment tab(TabHost host, String tag) {
		host.setCurrentTabByTag(tag);
		idle();
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/** Follows a link in the page of a web view, through the fragment's WebViewClient. */
	static boolean follow(WebView web, String url) {
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		idle();
		return handled;
	}

	/** Answers as the page's script does, through the registered javascriptAccessor. */
	static void answer(WebView web, String method, Object value) throws Exception {
		Object accessor = shadowOf(web).getJavascriptInterface("javascriptAccessor");
		Method m = accessor.getClass().getMethod(method, value.getClass());
		m.setAccessible(true);
		m.invoke(accessor, value);
	}

	/** The product page that a link in the first gallery opens. */
	ProductsViewFragment openProduct() {
		Customade gallery = (Customade) tab(((ProductsFragment) menu(1)).tHost, "1");
		follow((WebView) gallery.getView().findViewById(R.id.webView1), PRODUCT_URL);
		return (ProductsViewFragment) content();
	}

	/** A product page opened from the first gallery, with the page's answers given. */
	ProductsViewFragment productPage(String seriesId, String thumbnail, String img1, String img2) throws Exception {
		ProductsViewFragment page = openProduct();
		follow(page.webView, "cyappsdetails://display_gender_0&&Shirt$$display_gender_1&&Blouse");
		answer(page.webView, "getSeriesID", seriesId);
		answer(page.webView, "getThumbnail", thumbnail);
		answer(page.webView, "getImg1", img1);
		answer(page.webView, "getImg2", img2);
		return page;
	}

	/** Enters the title in the latest save dialog and clicks its Save. */
	static void saveDialog(int titleId, String title) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(titleId)).setText(title);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	Cursor favorites() {
		return new DatabaseHelper(activity).getReadableDatabase().rawQuery(
				"SELECT q.*, (SELECT COUNT(*) FROM favorite_img i WHERE i.uniform_series_quotation_id = q.id) AS images"
						+ " FROM uniform_series_quotations q ORDER BY q.id", null);
	}
}
