/*
 * Tests the Favorite screen, menu entry 4, against rows written straight through
 * DatabaseHelper.insertIntoFavorite instead of through the save dialogs. It covers the list rows
 * and their layered photos, long-press delete with its confirm dialog, the image screen a tap
 * opens, the bundled database across a second start, and the Uploader's pick request.
 */
package com.welritro.cyuniform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class FavoriteTest extends AppTest {
	/**
	 * Inserts one favorite under series 3 with the given name and is_customade flag, and passes
	 * the same PNG array as both image arrays. Widths run 40, 41 and so on, so each image's bytes
	 * differ.
	 */
	void save(String name, String isCustomade, int images) {
		byte[][] photos = new byte[images][];
		for (int i = 0; i < images; i++)
			photos[i] = QuoteTest.png(40 + i, 40);
		new DatabaseHelper(activity).insertIntoFavorite(3, name, isCustomade, "", photos, photos, new ContentValues());
	}

	ListView list() {
		// Opens the Favorite screen again through menu entry 4, so each call gets a list built
		// from the current table.
		return ((ListFragment) menu(4)).getListView();
	}

	@Test
	public void listShowsEachFavouriteWithItsPhotosLayered() {
		assertEquals(0, list().getCount());
		// Leaves the Favorite screen before the inserts, so the next list() call builds the list
		// anew and does not reuse the empty one.
		menu(0);
		save("Chef coat", "0", 2);
		save("Own design", "1", 3);
		ListView list = list();
		assertEquals(2, list.getCount());
		ViewGroup row = null;
		for (int i = 0; i < 2; i++) {
			// The second entry is drawn in the first one's recycled row.
			row = (ViewGroup) list.getAdapter().getView(i, row, list);
			assertEquals(i == 0 ? "Chef coat" : "Own design", ((TextView) row.findViewById(R.id.txt)).getText().toString());
			// The product entry with two photos shows one layered view, while the customade entry
			// shows all three of its photos.
			assertEquals(i == 0 ? 1 : 3, ((ViewGroup) row.findViewById(R.id.ly)).getChildCount());
		}
	}

	boolean longPress(ListView list, int position) {
		// Calls the listener directly with a null view. The returned flag tells whether the press
		// was consumed, and the first check requires it.
		boolean consumed = list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		idle();
		return consumed;
	}

	@Test
	public void longPressAsksAndYesDeletesTheFavouriteAndItsImages() {
		save("Keep", "0", 2);
		save("Drop", "0", 2);
		ListView list = list();
		// Position 1 is "Drop", the second row inserted.
		assertTrue(longPress(list, 1));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative answer must leave both rows in place.
		assertEquals(2, list.getCount());

		longPress(list, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the deletion and the list refresh posted by the positive answer finish.
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, favorites().getCount());
		// Ids follow insertion order: "2" is the deleted favorite, whose images must be gone, and
		// "1" keeps its two.
		assertEquals(0, new DatabaseHelper(activity).getFavoriteImg("2").getCount());
		assertEquals(2, new DatabaseHelper(activity).getFavoriteImg("1").getCount());
	}

	ListView openImages(int position) {
		ListView list = list();
		list.performItemClick(null, position, position);
		idle();
		// The tapped favorite is pushed over the list, so the image list is the listView2 of
		// whatever now fills the content frame.
		return (ListView) content().getView().findViewById(R.id.listView2);
	}

	@Test
	public void tapShowsTheImagesStackedForCustomadeAndOnePerItemForProducts() {
		save("Chef coat", "0", 2);
		save("Own design", "1", 3);
		ListView images = openImages(1);
		// The screen title becomes the tapped favorite's name.
		assertEquals("Own design", activity.getTitle().toString());
		assertEquals(1, images.getCount());
		// Customade shows all three images stacked in one list row.
		assertEquals(3, ((ViewGroup) images.getAdapter().getView(0, null, images)).getChildCount());

		images = openImages(0);
		assertEquals("Chef coat", activity.getTitle().toString());
		assertEquals(2, images.getCount());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// A product shows one row per image, each as tall as the screen is wide, which makes the
		// images square.
		assertEquals(width, images.getAdapter().getView(1, null, images).getLayoutParams().height);

		// Back pops the image screen, and the list beneath must be shown again, not left hidden.
		activity.onBackPressed();
		idle();
		assertTrue(content() instanceof FavoriteFragment);
		assertTrue(content().getView().isShown());
	}

	@Test
	public void theBundledDatabaseIsCopiedOnceAndKeptAcrossStarts() {
		ArrayList<String> names = new ArrayList<String>();
		for (Object[] category : new DatabaseHelper(activity).getCategories())
			names.add((String) category[1]);
		// These four names come from the database shipped with the app, in id order.
		assertEquals(Arrays.asList("Corporate", "Restaurant", "Medical", "School"), names);
		save("Kept", "0", 1);
		// A second start makes a new activity over the same database files. The saved row is still
		// there and the category count is unchanged, so the copy was not repeated over the saved
		// data.
		activity = Robolectric.setupActivity(MainActivity.class);
		idle();
		assertEquals(1, list().getCount());
		assertEquals(4, new DatabaseHelper(activity).getCategories().size());
	}

	@Test
	public void uploaderPicksAnImageWithRequestCodeOne() {
		// Uploader is an inner class of the activity, so it is built from the activity instance.
		activity.new Uploader().upload();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		assertEquals(1, request.requestCode);
	}
}
