/*
 * Fixes camera photos in place. The file's EXIF orientation gives a rotation angle, a bounds-only
 * decode gives the size for picking a power-of-two sample, and the sampled bitmap is rotated and
 * written back over the same file as JPEG. A missing file or an image that fails to decode leaves
 * the file untouched.
 */
package com.yw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	private static final int MAX_SIZE = 1024;

	/**
	 * Turns a camera photo in external storage upright (by its EXIF orientation) and scales it
	 * down to at most MAX_SIZE pixels a side, saving it as JPEG in the same file.
	 */
	public static void processImage(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
		if (!file.exists())
			return;
		try {
			int degrees;
			switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			// Any other value turns by 0 degrees, including a missing tag, which reads as
			// ORIENTATION_NORMAL.
			default:
				degrees = 0;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			// Halves until the longer side fits. A 4000x3000 photo gives 4000, 2000, then 1000, so
			// the sample is 4 and the decode is about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null)
				return;
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
