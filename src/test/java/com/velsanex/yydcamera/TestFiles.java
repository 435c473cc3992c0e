package com.velsanex.yydcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.velsanex.yydcamera.utils.Utils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test data: pictures and videos in the photos folder, named as the app names them. */
public final class TestFiles {

	public static File photosFolder(Context context) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return new File(Utils.getPhotosPath(context));
	}

	/** A solid-colour JPEG of the given size. */
	public static File jpeg(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	public static File video(File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
		}
		return file;
	}
}
