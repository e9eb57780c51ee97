/*
 * Tests the quotation form that QuoteFromFragment shows and QuoteFragment fills, opened from a
 * product page, from the Customade screen and from a stored favorite. The helpers reach form rows
 * by list position, type into their edit fields, answer the picture dialog with faked camera or
 * gallery results, and read back the newest row of the favorites query. A new quote is written
 * only once the save dialog is answered. A stored quote is updated in place on submit.
 */
package com.welritro.cyuniform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class QuoteTest extends AppTest {
	/**
	 * Positions in the form's list of 20 rows. Rows 1 to 7 hold logos with an upload button, 8 is
	 * the desired-area text, 18 the special size and 19 the email. Size rows such as 13 (M) and 15
	 * (XL) keep the male count in ed1 and the female count in ed2.
	 */
	static final int LEFT_FRONT = 1, DESIRED_AREA = 8, SIZE_M = 13, SIZE_XL = 15, SPECIAL = 18, EMAIL = 19;

	QuoteFragment form() {
		// The row list lives in quote_container and is added through the activity's fragment
		// manager, so it is looked up there.
		return (QuoteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.quote_container);
	}

	View row(int position) {
		ListView lv = form().getListView();
		// Asks the adapter for a new view of the row. Submit reads each row's field from the view
		// held in the adapter's item, so text typed here is what gets submitted.
		return lv.getAdapter().getView(position, null, lv);
	}

	void type(int position, int editId, String text) {
		((EditText) row(position).findViewById(editId)).setText(text);
	}

	CheckBox embroidery() {
		return (CheckBox) content().getView().findViewById(R.id.embroidery);
	}

	void submit() {
		// The submit button belongs to QuoteFromFragment's own view in the content frame, not to
		// the row list.
		content().getView().findViewById(R.id.submit).performClick();
		idle();
	}

	/** Upload, then the chosen item of "Select Image"; returns the picture request. */
	IntentForResult upload(int position, int choice) {
		// Upload opens the "Select Image" dialog. Choice 0 leads to the camera intent and choice 1
		// to the gallery pick, as the tests below check.
		row(position).findViewById(R.id.upload).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
		idle();
		// Returns the request so the caller can answer it with receiveResult.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Takes a picture for the row; returns the camera request. */
	IntentForResult camera(int position) {
		IntentForResult request = upload(position, 0);
		// A 300 by 200 bitmap in the "data" extra stands as the camera result. The row must show
		// it at 150 by 150.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		return request;
	}

	Bitmap shown(int position) {
		return ((BitmapDrawable) ((ImageView) row(position).findViewById(R.id.img)).getDrawable()).getBitmap();
	}

	static byte[] png(int width, int height) {
		// Encodes a blank bitmap of the given size as PNG bytes. These bytes serve as stored
		// photos, stored logos and the picked gallery image.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	Cursor stored() {
		// The query orders by id, so the last row is the newest favorite.
		Cursor row = favorites();
		row.moveToLast();
		return row;
	}

	@Test
	public void productQuoteGoesWithTheSavedFavourite() throws Exception {
		// The gender link that productPage follows names Shirt and Blouse, which gives the title
		// checked below.
		ProductsViewFragment page = productPage("12", "/images/thumb.png", "/images/blouse.png", "/images/shirt.png");
		page.btnQuote.performClick();
		idle();
		assertEquals("Shirt && Blouse", activity.getTitle().toString());
		// The id "-1" marks a new quote, which submit hands to the listener instead of updating a
		// stored row.
		assertEquals("-1", form().id);
		// A new quote starts with embroidery on.
		assertTrue(embroidery().isChecked());
		assertEquals(20, form().getListView().getAdapter().getCount());
		for (int logo = 1; logo <= 7; logo++)
			assertNotNull(row(logo).findViewById(R.id.upload));
		camera(LEFT_FRONT);
		type(DESIRED_AREA, R.id.txt, "Left chest");
		type(SIZE_M, R.id.ed1, "3");
		type(SIZE_XL, R.id.ed2, "2");
		type(SPECIAL, R.id.txt, "One 5XL");
		type(EMAIL, R.id.txt, "buyer@shop.example");
		// For a new quote, submit opens the save dialog. The row is written only when saveDialog
		// saves it under a title.
		submit();
		saveDialog(R.id.title, "Team shirts");

		Cursor row = stored();
		assertEquals("Team shirts", row.getString(row.getColumnIndex("name")));
		assertEquals("buyer@shop.example", row.getString(row.getColumnIndex("email")));
		assertEquals(3, row.getInt(row.getColumnIndex("male_m")));
		assertEquals(2, row.getInt(row.getColumnIndex("female_xl")));
		// Only ed1 of the M row was typed, so the empty ed2 is counted as 0 and stored as female_m
		// 0.
		assertEquals(0, row.getInt(row.getColumnIndex("female_m")));
		assertEquals("One 5XL", row.getString(row.getColumnIndex("special_size")));
		assertEquals("Left chest", row.getString(row.getColumnIndex("desired_area")));
		assertTrue(row.getBlob(row.getColumnIndex("left_front_filename")).length > 0);
		// A logo row left unfilled is stored as an empty blob, not null.
		assertEquals(0, row.getBlob(row.getColumnIndex("right_front_filename")).length);
		assertEquals(1, row.getInt(row.getColumnIndex("isChecked")));
	}

	@Test
	public void customadeQuoteGoesWithTheSavedDesign() throws Exception {
		CustomadeFragment customade = (CustomadeFragment) menu(2);
		// No page really loads, so page finish is fired by hand on base_url to make the fragment
		// query the page.
		shadowOf(customade.customade).getWebViewClient().onPageFinished(customade.customade, customade.base_url);
		answer(customade.customade, "getSeriesID", "7");
		answer(customade.customade, "getImgSrc", new String[] { "/customade/body.png", "/customade/collar.png" });
		answer(customade.customade, "getCustomadeUrl", "http://www.shop.example/store/customade/7");
		customade.btnQuote.performClick();
		idle();
		assertEquals("Customade Quotation", activity.getTitle().toString());
		// Typing only into ed2 of the M row stores female_m as 5.
		type(SIZE_M, R.id.ed2, "5");
		type(EMAIL, R.id.txt, "design@shop.example");
		submit();
		// The customade save dialog's title field has id 1, not R.id.title.
		saveDialog(1, "Our design");

		Cursor row = stored();
		assertEquals("1", row.getString(row.getColumnIndex("is_customade")));
		assertEquals("http://www.shop.example/store/customade/7", row.getString(row.getColumnIndex("customade_url")));
		assertEquals(5, row.getInt(row.getColumnIndex("female_m")));
		assertEquals("design@shop.example", row.getString(row.getColumnIndex("email")));
		// The second design image is stored as photo2.
		assertNotNull(row.getBlob(row.getColumnIndex("photo2")));
	}

	@Test
	public void embroideryOffHidesTheLogosAndStoresNoneAndOnShowsThemEmpty() throws Exception {
		ProductsViewFragment page = productPage("12", "/images/thumb.png", "/images/blouse.png", "");
		page.btnQuote.performClick();
		idle();
		camera(LEFT_FRONT);
		type(DESIRED_AREA, R.id.txt, "Back");
		// Turning embroidery off hides the logo and desired-area rows, leaving them without an
		// upload button or a text field.
		embroidery().setChecked(false);
		assertFalse(form().getIsChecked());
		assertNull(row(LEFT_FRONT).findViewById(R.id.upload));
		assertNull(row(DESIRED_AREA).findViewById(R.id.txt));
		submit();
		saveDialog(R.id.title, "Plain");
		Cursor row = stored();
		assertEquals(0, row.getInt(row.getColumnIndex("isChecked")));
		// The taken logo and the typed area are dropped: an empty blob and an empty string are
		// stored.
		assertEquals(0, row.getBlob(row.getColumnIndex("left_front_filename")).length);
		assertEquals("", row.getString(row.getColumnIndex("desired_area")));

		embroidery().setChecked(true);
		// Turning embroidery back on shows those rows cleared, not restored.
		assertNull(((ImageView) row(LEFT_FRONT).findViewById(R.id.img)).getDrawable());
		assertEquals("", ((EditText) row(DESIRED_AREA).findViewById(R.id.txt)).getText().toString());
	}

	@Test
	public void cameraLogoShows150SquareAndIsKeptAsPng() throws Exception {
		productPage("12", "/images/thumb.png", "/images/blouse.png", "").btnQuote.performClick();
		idle();
		// LEFT_FRONT + 1 is the second logo row, so its position must come back in the request
		// code.
		IntentForResult request = camera(LEFT_FRONT + 1);
		assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.getAction());
		// Only the low 16 bits carry the row position, because a support fragment's request passes
		// through the activity, which sets the upper bits.
		assertEquals(LEFT_FRONT + 1, request.requestCode & 0xffff);
		// The 300 by 200 camera bitmap is shown at 150 by 150.
		assertEquals(150, shown(LEFT_FRONT + 1).getWidth());
		assertEquals(150, shown(LEFT_FRONT + 1).getHeight());
		byte[] kept = (byte[]) ((Object[]) form().getListView().getAdapter().getItem(LEFT_FRONT + 1))[2];
		// Item [2] holds the logo bytes that submit stores. They begin with the PNG signature, so
		// the camera bitmap was re-encoded as PNG.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(kept, 4));
	}

	@Test
	public void galleryLogoShows150SquareAndReachesTheStoredQuote() throws Exception {
		productPage("12", "/images/thumb.png", "/images/blouse.png", "").btnQuote.performClick();
		idle();
		IntentForResult request = upload(LEFT_FRONT, 1);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		final Uri picked = Uri.parse("content://media/external/images/media/5");
		final byte[] picture = png(600, 400);
		// Each open of the picked uri gets a new stream over the same 600 by 400 PNG, so more than
		// one read of the image works.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The 600 by 400 picture is also shown at 150 by 150, like the camera case.
		assertEquals(150, shown(LEFT_FRONT).getWidth());
		assertEquals(150, shown(LEFT_FRONT).getHeight());
		submit();
		saveDialog(R.id.title, "Logo");
		Cursor row = stored();
		assertTrue(row.getBlob(row.getColumnIndex("left_front_filename")).length > 0);
	}

	void openStored(int position) {
		// Goes to the Favorite list, taps an entry to push its screen, and then its btnQuote2
		// opens the stored quote form.
		menu(4);
		((ListFragment) content()).getListView().performItemClick(null, position, position);
		idle();
		content().getView().findViewById(R.id.btnQuote2).performClick();
		idle();
	}

	@Test
	public void storedQuoteOpensFilledAndSubmitUpdatesIt() {
		DatabaseHelper db = new DatabaseHelper(activity);
		// Two favorites get ids 1 and 2, with series 5 and 6.
		for (int series = 5; series <= 6; series++)
			db.insertIntoFavorite(series, "Stored", "0", "", new byte[][] { png(40, 40) }, new byte[][] { png(40, 40) },
					new ContentValues());
		ContentValues quote = new ContentValues();
		quote.put("email", "old@shop.example");
		quote.put("male_s", 4);
		quote.put("special_size", "Tall");
		quote.put("desired_area", "Chest");
		// A 150 by 150 PNG stands as the stored left-front logo.
		quote.put("left_front_filename", png(150, 150));
		db.updateQuote(quote, "1");
		quote.put("isChecked", 0);
		// Row 2 gets the same values but with embroidery off.
		db.updateQuote(quote, "2");

		openStored(0);
		// A stored quote takes its embroidery state from the database.
		assertTrue(embroidery().isChecked());
		// male_s 4 shows in ed1 of the row just above M, which is the S row.
		assertEquals("4", ((EditText) row(SIZE_M - 1).findViewById(R.id.ed1)).getText().toString());
		assertEquals("Tall", ((EditText) row(SPECIAL).findViewById(R.id.txt)).getText().toString());
		assertEquals("Chest", ((EditText) row(DESIRED_AREA).findViewById(R.id.txt)).getText().toString());
		assertNotNull(((ImageView) row(LEFT_FRONT).findViewById(R.id.img)).getDrawable());
		type(SIZE_M, R.id.ed1, "6");
		type(EMAIL, R.id.txt, "new@shop.example");
		// A stored quote is updated on submit, with no save dialog.
		submit();
		Cursor row = favorites();
		// The first row by id is favorite 1, the one just edited.
		row.moveToFirst();
		assertEquals(6, row.getInt(row.getColumnIndex("male_m")));
		assertEquals("new@shop.example", row.getString(row.getColumnIndex("email")));

		// Back returns to the favorite's screen. Opening the form again must show the updated 6
		// read anew, not the old value.
		activity.onBackPressed();
		idle();
		content().getView().findViewById(R.id.btnQuote2).performClick();
		idle();
		assertEquals("6", ((EditText) row(SIZE_M).findViewById(R.id.ed1)).getText().toString());

		openStored(1);
		// Favorite 2 was stored with isChecked 0, so its form opens with embroidery off and the
		// logo rows hidden.
		assertFalse(embroidery().isChecked());
		assertNull(row(LEFT_FRONT).findViewById(R.id.upload));
	}
}
