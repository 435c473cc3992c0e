package com.velsanex.yydcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.velsanex.yydcamera.CameraManager;
import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.TestFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

	private ActivityController<TakePhotoActivity> controller;
	private TakePhotoActivity activity;
	private SurfaceHolder holder;

	private void open() {
		controller = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		activity = controller.get();
		holder = ((SurfaceView) activity.findViewById(R.id.sv_main)).getHolder();
		// The host calls these once the preview surface exists.
		activity.surfaceCreated(holder);
		activity.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 800);
	}

	@After
	public void closeCamera() {
		if (activity != null) {
			activity.surfaceDestroyed(holder);
			controller.pause().stop().destroy();
		}
	}

	private static Camera camera() {
		return ReflectionHelpers.getStaticField(CameraManager.class, "sCamera");
	}

	@Test
	public void opensCameraWithPreviewAndNewestThumbnail() throws Exception {
		File dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		TestFiles.jpeg(new File(dir, "20260101080000.jpg"), 400, 300, Color.RED);
		TestFiles.jpeg(new File(dir, "20260101090000.jpg"), 400, 300, Color.BLUE);

		open();

		Camera camera = camera();
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		assertEquals(sizes.get(sizes.size() * 2 / 5), camera.getParameters().getPreviewSize());

		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_lastImage))
				.getDrawable()).getBitmap();
		assertEquals(120, thumbnail.getWidth());
		int pixel = thumbnail.getPixel(60, 60);
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
	}
}
