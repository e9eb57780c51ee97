/*
 * Tests each menu screen in the running app: titles and action bar backgrounds, the About Us slide
 * timer, product tabs and galleries, product pages and their saves, the Customade page, Contact
 * Us, and rotation. No web page really loads. Each test drives the WebViewClient and the
 * javascript accessor by hand through AppTest's follow and answer, so the values a page would
 * report are set directly. Saves run their AsyncTasks inline and report through toasts, whose
 * texts SAVED and FAILED must match exactly.
 */
package com.welritro.cyuniform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class ScreensTest extends AppTest {
	/**
	 * These are matched character for character, spacing included.
	 */
	static final String SAVED = "Successfully saved, please view your saved record at Favorite.";
	static final String FAILED = "Failed to add into favorite, please check your connection .";

	@Test
	public void menuShowsEachScreenWithItsTitleAndCell() {
		String[] titles = { "About Us", "Products", "Customade", "Contact Us", "Favorite" };
		Class<?>[] screens = { AboutUsFragment.class, ProductsFragment.class, CustomadeFragment.class,
				ContactUsFragment.class, FavoriteFragment.class };
		int[] cells = { R.drawable.cell5, R.drawable.cell2, R.drawable.cell3, R.drawable.cell1, R.drawable.cell4 };
		// The action bar container is a platform view, so its id is looked up by name in the
		// system resources.
		int bar = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		// About Us is visited last, so it is the screen checked as shown after every switch.
		for (int i : new int[] { 1, 2, 3, 4, 0 }) {
			assertTrue(screens[i].isInstance(menu(i)));
			assertEquals(titles[i], activity.getTitle().toString());
			// The bar's background is read from its private mBackground field and compared pixel
			// by pixel with the cell drawable of that menu entry.
			Drawable background = ReflectionHelpers.getField(activity.getWindow().getDecorView().findViewById(bar), "mBackground");
			assertTrue(((BitmapDrawable) background).getBitmap().sameAs(
					((BitmapDrawable) activity.getResources().getDrawable(cells[i])).getBitmap()));
		}
		assertTrue(content().getView().isShown());
	}

	@Test
	public void aboutUsShowsTheDescriptionAndSlidesEveryFourSeconds() {
		AboutUsFragment about = (AboutUsFragment) content();
		TextView description = (TextView) about.getView().findViewById(R.id.txtDescription);
		assertEquals(Html.fromHtml(activity.getString(R.string.about_description)).toString(),
				description.getText().toString());
		ViewPager pager = (ViewPager) about.getView().findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertNotNull(((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable());
		// The first slide change comes after 2 seconds, so 2000 ms moves the pager to item 1.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
		for (int slide = 2; slide <= 6; slide++) {
			ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
			// Later changes come every 4 seconds and wrap after the sixth slide: after 2 + 4 × 5 =
			// 22 seconds the pager is at 6 % 6 = 0.
			assertEquals(slide % 6, pager.getCurrentItem());
		}
		menu(1);
		// While another screen is shown the pager must not move, so 8 seconds later it still reads
		// 0.
		ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
		assertEquals(0, pager.getCurrentItem());
		menu(0);
		// Back on About Us the timer runs again, and the same pager reaches item 1 after 2
		// seconds.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aRotationKeepsTheValuesThatEachScreenWasMadeWith() throws Exception {
		byte[][] photos = { QuoteTest.png(40, 40) };
		// One favorite is added so that the tap below opens its image screen before the first
		// rotation.
		new DatabaseHelper(activity).insertIntoFavorite(3, "Turned", "0", "", photos, photos, new ContentValues());
		((ListFragment) menu(4)).getListView().performItemClick(null, 0, 0);
		idle();
		// Each rotation rebuilds the activity and its fragments from saved state. A fragment made
		// with constructor values must get them back from its arguments.
		rotate();
		productPage("12", "/images/thumb.png", "/images/blouse.png", "").btnQuote.performClick();
		idle();
		rotate();
		// The save dialog stays open across this rotation and is answered after it.
		productPage("12", "/images/thumb.png", "/images/blouse.png", "").btnSave.performClick();
		idle();
		rotate();
		saveDialog(R.id.title, "Turned");

		tab(((ProductsFragment) menu(1)).tHost, "2");
		rotate();
		// After a rotation the gallery shown must load the URL of tab 2, not that of the default
		// tab.
		Customade gallery = (Customade) activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
		assertEquals("http://www.shop.example/uniform/seriesmobile/gallery/2",
				shadowOf((WebView) gallery.getView().findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void productsHasATabPerCategoryShowingItsGallery() {
		ProductsFragment products = (ProductsFragment) menu(1);
		// Tab tags are category ids as strings, and tag 2 is labelled Restaurant.
		assertEquals("Restaurant", shadowOf(shadowOf(products.tHost).getSpecByTag("2")).getIndicatorLabel());
		Customade gallery = (Customade) tab(products.tHost, "3");
		WebView web = (WebView) gallery.getView().findViewById(R.id.webView1);
		// The gallery URL ends with the tab's category id.
		assertEquals("http://www.shop.example/uniform/seriesmobile/gallery/3", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void galleryLinkOpensTheProductOverProductsAndBackReturns() {
		ProductsFragment products = (ProductsFragment) menu(1);
		Customade gallery = (Customade) tab(products.tHost, "1");
		// True means the gallery's client handled the link itself and opened the product page, so
		// the web view did not navigate.
		assertTrue(follow((WebView) gallery.getView().findViewById(R.id.webView1), PRODUCT_URL));
		ProductsViewFragment page = (ProductsViewFragment) content();
		assertEquals(PRODUCT_URL, shadowOf(page.webView).getLastLoadedUrl());
		// The product page is pushed over Products, which stays added but hidden.
		assertTrue(products.isHidden());
		activity.onBackPressed();
		idle();
		// Back pops the push and shows the same Products instance again.
		assertSame(products, content());
		assertFalse(products.isHidden());
	}

	@Test
	public void productPageTakesItsTitleFromTheGenderPartsAndAsksThePage() throws Exception {
		// The link joins parts of the form display_gender_N&&Name with $$. The names make the
		// title, and gender 1 (Blouse) is asked through getImg1 while gender 0 (Shirt) is asked
		// through getImg2.
		ProductsViewFragment page = productPage("12", "/images/thumb.png", "/images/blouse.png", "/images/shirt.png");
		assertEquals("Shirt && Blouse", activity.getTitle().toString());
		String asked = shadowOf(page.webView).getLastLoadedUrl();
		assertTrue(asked, asked.startsWith("javascript:") && asked.contains("getSeriesID")
				&& asked.contains("getImg1($('#Blouse')") && asked.contains("getImg2($('#Shirt')"));
		assertEquals("12", page.series_id);
		assertEquals("/images/thumb.png", page.thumbnail_link);

		page = openProduct();
		// With a single gender-1 part, the title is that name alone and the script still asks
		// getImg1 for it.
		assertTrue(follow(page.webView, "cyappsdetails://display_gender_1&&Blouse"));
		assertEquals("Blouse", activity.getTitle().toString());
		assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("getImg1($('#Blouse')"));
	}

	@Test
	public void savingAProductStoresItWithItsPictures() throws Exception {
		ProductsViewFragment page = productPage("12", "/images/thumb.png", "/images/blouse.png", "/images/shirt.png");
		page.btnSave.performClick();
		idle();
		// An empty title is refused with a toast, and nothing is stored.
		saveDialog(R.id.title, "");
		assertEquals("Title must no be null", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favorites().getCount());

		page.btnSave.performClick();
		idle();
		// The second dialog shows a preview image.
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img)).getDrawable());
		saveDialog(R.id.title, "Office shirt");
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		Cursor row = favorites();
		assertTrue(row.moveToFirst());
		assertEquals("Office shirt", row.getString(row.getColumnIndex("name")));
		assertEquals(12, row.getInt(row.getColumnIndex("series_id")));
		assertEquals("0", row.getString(row.getColumnIndex("is_customade")));
		assertNotNull(row.getBlob(row.getColumnIndex("photo1")));
		// images counts the favorite_img rows, two here for the blouse and shirt pictures.
		assertEquals(2, row.getInt(row.getColumnIndex("images")));
	}

	@Test
	public void aSaveWhoseImagesTheHostDoesNotServeFails() throws Exception {
		ProductsViewFragment page = productPage("12", "/images/none.png", "/images/blouse.png", "/images/shirt.png");
		page.btnSave.performClick();
		idle();
		// When the thumbnail is not served, the dialog opens without the preview image view.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.img));

		page = productPage("12", "/images/thumb.png", "/images/none.png", "");
		page.btnSave.performClick();
		idle();
		saveDialog(R.id.title, "Missing");
		// A product image that is not served lets the dialog open, but the save fails.
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

		CustomadeFragment customade = (CustomadeFragment) menu(2);
		WebViewClient client = shadowOf(customade.customade).getWebViewClient();
		client.onPageFinished(customade.customade, customade.base_url);
		answer(customade.customade, "getSeriesID", "7");
		answer(customade.customade, "getImgSrc", new String[] { "/customade/body.png" });
		customade.btnSave.performClick();
		// The image list is changed after Save is pressed. The save uses this later list, whose
		// image is not served, so it fails.
		answer(customade.customade, "getImgSrc", new String[] { "/customade/none.png" });
		saveDialog(1, "Gone");
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customadeAsksOnlyItsOwnHostAndSavesTheDesign() throws Exception {
		CustomadeFragment customade = (CustomadeFragment) menu(2);
		WebView web = customade.customade;
		// Customade first loads its mobile store page.
		assertEquals("http://www.shop.example/store/customademobile", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A page from another host is not queried: no script url is loaded, and an answer it gives
		// is ignored, so series_id stays null.
		client.onPageStarted(web, "http://www.other.example/page", null);
		client.onPageFinished(web, "http://www.other.example/page");
		assertEquals("http://www.shop.example/store/customademobile", shadowOf(web).getLastLoadedUrl());
		answer(web, "getSeriesID", "99");
		assertNull(customade.series_id);

		client.onPageStarted(web, "http://www.shop.example/store/customademobile?step=2", null);
		client.onPageFinished(web, "http://www.shop.example/store/customademobile?step=2");
		String asked = shadowOf(web).getLastLoadedUrl();
		// A page from its own host is asked for its images and its customade url in a single
		// javascript: url.
		assertTrue(asked.startsWith("javascript:") && asked.contains("getImgSrc") && asked.contains("getCustomadeUrl"));
		answer(web, "getSeriesID", "7");
		answer(web, "getImgSrc", new String[] { "/customade/body.png", "/customade/collar.png", "/customade/sleeve.png" });
		answer(web, "getCustomadeUrl", "http://www.shop.example/store/customade/7");

		customade.btnSave.performClick();
		saveDialog(1, "My design");
		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		Cursor row = favorites();
		assertTrue(row.moveToFirst());
		assertEquals("My design", row.getString(row.getColumnIndex("name")));
		assertEquals("1", row.getString(row.getColumnIndex("is_customade")));
		assertEquals("http://www.shop.example/store/customade/7", row.getString(row.getColumnIndex("customade_url")));
		for (String photo : new String[] { "photo1", "photo2", "photo3" })
			assertNotNull(row.getBlob(row.getColumnIndex(photo)));
		// The three design images are stored as photo1 to photo3 and counted as three in
		// favorite_img.
		assertEquals(3, row.getInt(row.getColumnIndex("images")));
	}

	@Test
	public void contactUsHasTheContactAndEmailTabs() {
		ContactUsFragment contact = (ContactUsFragment) menu(3);
		// The "email" tab shows the contact page in a web gallery, and the "contact" tab shows
		// ContactFragment's text.
		Customade email = (Customade) tab(contact.tHost, "email");
		assertEquals("http://www.shop.example/contactusmobile",
				shadowOf((WebView) email.getView().findViewById(R.id.webView1)).getLastLoadedUrl());
		ContactFragment details = (ContactFragment) tab(contact.tHost, "contact");
		// The support library wraps the fragment's returned view in a frame, so the text view is
		// the frame's first child.
		assertEquals(activity.getString(R.string.contact_details), ((TextView) ((ViewGroup) details.getView()).getChildAt(0)).getText().toString());
	}
}
