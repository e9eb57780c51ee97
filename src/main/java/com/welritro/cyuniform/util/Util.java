package com.welritro.cyuniform.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers. The constructor keeps the context whose content resolver opens picked images.
 */
public class Util {
	private static Context context;

	public Util(Context context) {
		Util.context = context;
	}

	/**
	 * Arguments from key and value pairs. A fragment that keeps its values in them gets them back
	 * when the system makes it anew through its empty constructor, after a rotation or a restart.
	 */
	public static Bundle args(String... keysAndValues) {
		Bundle args = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2)
			args.putString(keysAndValues[i], keysAndValues[i + 1]);
		return args;
	}

	/**
	 * Decodes the image behind the Uri, sampled down by a power of two while it stays at least
	 * reqWidth by reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, Uri uri, int reqWidth, int reqHeight)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeResourceStream(res, null, in, null, options);
		in.close();
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeResourceStream(res, null, in, null, options);
		in.close();
		if (bitmap == null)
			throw new IOException("Not an image: " + uri);
		return bitmap;
	}
}
