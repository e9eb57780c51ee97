package com.welritro.cyuniform.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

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
