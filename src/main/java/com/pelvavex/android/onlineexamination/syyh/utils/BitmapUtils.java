package com.pelvavex.android.onlineexamination.syyh.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads, decodes and stores the cached pictures.
 */
public class BitmapUtils {

	/**
	 * The picture stored at path scaled to width, or null when there is none.
	 */
	public static Bitmap getBitmap(String path, int width) {
		if (!new File(path).isFile()) {
			return null;
		}
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm == null || bm.getWidth() == 0 || width <= 0) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, width,
				Math.max(1, bm.getHeight() * width / bm.getWidth()), true);
	}

	/**
	 * Decodes data, keeping one pixel in sampleSize along each side.
	 */
	public static Bitmap getBitmap(byte[] data, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Stores bm as PNG at path; IOException when bm is no picture or can't be written.
	 */
	public static void save(Bitmap bm, String path) throws IOException {
		if (bm == null) {
			throw new IOException("not a picture: " + path);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
