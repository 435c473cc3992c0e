/*
 * Exercises the camera screen against Robolectric's camera and recorder shadows, reading the open
 * camera from CameraManager's static sCamera field. open() builds the activity and then calls the
 * SurfaceHolder callbacks by hand in the order a host gives them. Between surfaceCreated and
 * surfaceChanged it sets the camera's zoom limits, so the zoom code works with a maximum of 30.
 * @Before registers back camera 0 and front camera 1. @After destroys the surface and the activity
 * and restores the default time zone that one test changes. Capture and wifi tests wait on
 * background work by polling with the main looper idled.
 */
package com.velsanex.yydcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.velsanex.yydcamera.CameraManager;
import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.TestFiles;
import com.velsanex.yydcamera.Touches;
import com.velsanex.yydcamera.utils.Utils;

import iMVR.com.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

	private ActivityController<TakePhotoActivity> controller;
	private TakePhotoActivity activity;
	private SurfaceHolder holder;
	/**
	 * The default zone is captured when the test instance is created, before any test replaces it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void cameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 is the back camera and camera 1 the front. The switching tests rely on these
		// ids.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	private void open() {
		controller = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		activity = controller.get();
		holder = ((SurfaceView) activity.findViewById(R.id.sv_main)).getHolder();
		// The host calls these once the preview surface exists.
		activity.surfaceCreated(holder);
		// A max-zoom of 30 is the range behind the zoom test's numbers, where progress 100 maps to
		// zoom 30.
		Camera.Parameters parameters = camera().getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", 30);
		camera().setParameters(parameters);
		// A 480×800 portrait surface.
		activity.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 800);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static int zoom() {
		return camera().getParameters().getZoom();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@After
	public void closeCamera() {
		// Skips teardown when no activity was built.
		if (activity != null) {
			activity.surfaceDestroyed(holder);
			controller.pause().stop().destroy();
		}
		TimeZone.setDefault(zone);
	}

	/**
	 * Read by reflection. The value is null while no camera is open.
	 */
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
		// 90 degrees turns the sensor image to match the portrait screen.
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		// The preview size is the entry two-fifths of the way through the supported list, using
		// integer division. With 5 sizes that is index 2, and with 3 sizes it is 6 / 5 = 1.
		assertEquals(sizes.get(sizes.size() * 2 / 5), camera.getParameters().getPreviewSize());

		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_lastImage))
				.getDrawable()).getBitmap();
		// The thumbnail is 120 px wide, and its centre pixel is blue, so it came from the newest
		// file (09:00, blue) and not the older red one.
		assertEquals(120, thumbnail.getWidth());
		int pixel = thumbnail.getPixel(60, 60);
		assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
	}

	/** Presses capture and hands over the camera's picture; returns once the photo is saved. */
	private void capture() throws Exception {
		click(R.id.btn_capture);
		// The capture button stays disabled until the photo has been saved. The end of capture()
		// checks that it is enabled again.
		assertFalse(activity.findViewById(R.id.btn_capture).isEnabled());

		// The camera's part: Robolectric's camera hands over an empty picture, which is not saved,
		// so the JPEG comes here. The saved photo becomes the thumbnail.
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ImageView thumbnail = (ImageView) activity.findViewById(R.id.img_lastImage);
		// The loop below waits until this drawable is replaced, which marks the save as finished.
		Object before = thumbnail.getDrawable();
		// The callback is called directly with the JPEG, as the camera would call it.
		activity.mJpegCallback.onPictureTaken(jpeg.toByteArray(), camera());

		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s, idling the main looper so the UI update posted after saving runs.
		while (thumbnail.getDrawable() == before && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.findViewById(R.id.btn_capture).isEnabled());
	}

	@Test
	public void captureSavesRotatedStampedPhotoAndEnablesButtonAgain() throws Exception {
		File dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		open();
		capture();
		File[] photos = dir.listFiles();
		assertEquals(1, photos.length);
		// The name is a 14-digit timestamp.
		assertTrue(photos[0].getName().matches("\\d{14}\\.jpg"));
		Bitmap saved = BitmapFactory.decodeFile(photos[0].getPath());
		// The 400×300 shot is saved as 300×400, turned by 90 degrees.
		assertEquals(300, saved.getWidth());
		assertEquals(400, saved.getHeight());
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_lastImage))
				.getDrawable()).getBitmap();
		// The saved photo is portrait, so the thumbnail's height is now the 120 px side.
		assertEquals(120, thumbnail.getHeight());
	}

	@Test
	public void afternoonPhotoIsNamedOnTheTwentyFourHourClock() throws Exception {
		File dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		// A zone where it is now 15 o'clock.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset makes local time 15:00. Example: at 10:00 UTC, (15 − 10 + 36) % 24 − 12 = 41
		// % 24 − 12 = 5, so UTC+5 gives 15:00. Offsets stay between −12 and +11 hours.
		TimeZone.setDefault(new SimpleTimeZone(((15 - hour + 36) % 24 - 12) * 3600000, "afternoon"));
		open();
		capture();
		// In yyyyMMddHHmmss, characters 8 and 9 are the hour. On the 24-hour clock they read 15,
		// not 03.
		assertEquals("15", dir.listFiles()[0].getName().substring(8, 10));
	}

	@Test
	public void withoutSdCardPhotoIsSavedInTheAppsFolderAndOpensTheViewer() throws Exception {
		// With no SD card, the photo goes to a "supereyes" folder under the app's files directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open();
		capture();
		assertEquals(1, new File(activity.getFilesDir(), "supereyes").listFiles().length);
		// The pictures button finds that file and opens the viewer.
		click(R.id.btn_pictures);
		assertEquals(ShowPictureActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Robolectric's camera, except that a camera another app holds cannot be opened. */
	@Implements(Camera.class)
	public static class HeldCameras extends ShadowCamera {
		/**
		 * Ids in this set fail to open. Tests clear it before the camera should open.
		 */
		static final Set<Integer> held = new HashSet<Integer>();

		@Implementation
		protected static Camera open() {
			// The no-argument open goes through id 0, so both entry points check the held set.
			return open(0);
		}

		@Implementation
		protected static Camera open(int cameraId) {
			// Throws the way a camera held by another app fails to connect.
			if (held.contains(cameraId)) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open(cameraId);
		}
	}

	@Test
	@Config(shadows = HeldCameras.class)
	public void aCameraHeldElsewhereIsOpenedOnReturn() {
		// The back camera is held before start: the activity has to survive with no camera open.
		HeldCameras.held.add(0);
		controller = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		activity = controller.get();
		holder = ((SurfaceView) activity.findViewById(R.id.sv_main)).getHolder();
		activity.surfaceCreated(holder);
		activity.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 800);
		assertNull(camera());
		HeldCameras.held.clear();
		// Destroying and recreating the surface, as happens when the user returns to the app,
		// retries the open.
		activity.surfaceDestroyed(holder);
		activity.surfaceCreated(holder);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The reopened camera is live, not released.
		assertFalse(shadowOf(camera()).isReleased());

		// The front camera is held when the user switches to it.
		HeldCameras.held.add(1);
		click(R.id.btn_camera_id);
		assertNull(camera());
		HeldCameras.held.clear();
		activity.surfaceDestroyed(holder);
		activity.surfaceCreated(holder);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertFalse(shadowOf(camera()).isReleased());
	}

	@Test
	public void zoomFollowsSeekBarButtonsAndPinchWithinLimits() {
		open();
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sb_zoom);
		// Progress 0 to 100 maps onto max-zoom 30 with truncation: 50 gives 15, and 55 gives 16.5,
		// truncated to 16.
		seekBar.setProgress(50);
		assertEquals(15, zoom());
		// Each zoom button moves the progress by 5.
		click(R.id.btn_big_zoom);
		assertEquals(55, seekBar.getProgress());
		assertEquals(16, zoom());
		click(R.id.btn_small_zoom);
		assertEquals(50, seekBar.getProgress());
		assertEquals(15, zoom());

		// Twelve steps up from 50 would pass 100, so the progress stops at 100. Twenty-five steps
		// down likewise stop at 0.
		for (int i = 0; i < 12; i++) click(R.id.btn_big_zoom);
		assertEquals(100, seekBar.getProgress());
		assertEquals(30, zoom());
		for (int i = 0; i < 25; i++) click(R.id.btn_small_zoom);
		assertEquals(0, seekBar.getProgress());
		assertEquals(5, zoom());

		View surface = activity.findViewById(R.id.sv_main);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
		// The pinch spread goes from 100 to 200, which raises progress by one step, from 0 to 5. A
		// spread of 50 afterwards brings it back down and stops at 0.
		surface.dispatchTouchEvent(Touches.twoFingers(Touches.SECOND_DOWN, 200, 300, 100));
		surface.dispatchTouchEvent(Touches.twoFingers(MotionEvent.ACTION_MOVE, 200, 300, 200));
		assertEquals(5, seekBar.getProgress());
		assertEquals(1, zoom());
		surface.dispatchTouchEvent(Touches.twoFingers(MotionEvent.ACTION_MOVE, 200, 300, 50));
		assertEquals(0, seekBar.getProgress());
	}

	@Test
	public void flashColourAndTouchFocusToggle() {
		open();
		// The back camera starts with the torch on. The flash button turns it off.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		click(R.id.btn_flash);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
		// The colour button switches between negative and no effect.
		click(R.id.btn_color_change);
		assertEquals(Camera.Parameters.EFFECT_NEGATIVE, camera().getParameters().getColorEffect());
		click(R.id.btn_color_change);
		assertEquals(Camera.Parameters.EFFECT_NONE, camera().getParameters().getColorEffect());

		View surface = activity.findViewById(R.id.sv_main);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
		// Touch focus starts off. After the AF button, a touch requests autofocus and shows the
		// focus rectangle until the callback reports.
		assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
		click(R.id.btn_af);
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 300, 0));
		assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
		assertEquals(View.VISIBLE, visibility(R.id.focus_rectangle));
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		assertEquals(View.INVISIBLE, visibility(R.id.focus_rectangle));

		// The front camera has no flash.
		click(R.id.btn_camera_id);
		String frontFlash = camera().getParameters().getFlashMode();
		click(R.id.btn_flash);
		assertEquals(frontFlash, camera().getParameters().getFlashMode());
	}

	@Test
	public void switchSavesSettingsOpensOtherCameraAndIsRestored() {
		open();
		// The flash is off when the switch happens, and the switch saves "flash" as false.
		click(R.id.btn_flash);
		click(R.id.btn_camera_id);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		// With the front camera, the record and flash buttons are hidden.
		assertEquals(View.INVISIBLE, visibility(R.id.btn_vedio));
		assertEquals(View.INVISIBLE, visibility(R.id.btn_flash));
		assertFalse(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("flash", true));

		// surfaceDestroyed saves that the front camera is in use, so recreating the surface
		// reopens camera 1.
		activity.surfaceDestroyed(holder);
		assertTrue(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("shexiangtou", false));
		activity.surfaceCreated(holder);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// Switching back to camera 0 brings the record and focus buttons back.
		click(R.id.btn_camera_id);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, visibility(R.id.btn_vedio));
		assertEquals(View.VISIBLE, visibility(R.id.btn_af));
	}

	@Test
	public void switchGivesTheTorchToTheBackCameraOnly() {
		open();
		click(R.id.btn_camera_id);
		// The torch goes to the back camera only: it is not set on the front camera and is set
		// again after switching back.
		assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		click(R.id.btn_camera_id);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
	}

	@Test
	public void recordingPreparesMp4AndSecondPressStopsIt() throws Exception {
		File dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		// A high-quality 640×480 profile is registered for camera 0, so the recorder has a size to
		// configure.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile
				.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
		open();
		click(R.id.btn_vedio);
		MediaRecorder recorder = ReflectionHelpers.getStaticField(CameraManager.class, "sMediaRecorder");
		// The recording goes to a 14-digit .mp4 in the photos folder.
		assertTrue(shadowOf(recorder).getOutputPath().matches(dir.getPath() + "/\\d{14}\\.mp4"));
		assertEquals(MediaRecorder.VideoSource.CAMERA, shadowOf(recorder).getVideoSource());
		assertEquals(640, shadowOf(recorder).getVideoWidth());
		// The camera is unlocked so that MediaRecorder can use it.
		assertFalse(shadowOf(camera()).isLocked());
		assertEquals(View.INVISIBLE, visibility(R.id.btn_capture));
		assertEquals(View.INVISIBLE, visibility(R.id.btn_pictures));

		// No picture viewer while recording.
		TestFiles.video(new File(dir, "20260101080000.mp4"));
		click(R.id.btn_pictures);
		assertNull(nextStarted());

		click(R.id.btn_vedio);
		// The second press releases the recorder, clears the static field and shows a toast with
		// where the file was saved.
		assertNull(ReflectionHelpers.getStaticField(CameraManager.class, "sMediaRecorder"));
		assertEquals("保存在SD卡的supereyes文件夹中", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(R.id.btn_capture));
		assertEquals(View.VISIBLE, visibility(R.id.btn_logo));
	}

	/**
	 * Fakes the connected SSID that the activity checks periodically.
	 */
	private static void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
	}

	private static void awaitWifiCheck() throws InterruptedException {
		// The timer checks the SSID every second.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openOnWifi(String ssid) throws InterruptedException {
		joinWifi(ssid);
		open();
		awaitWifiCheck();
	}

	@Test
	public void wifiButtonGreysForOtherNetwork() throws Exception {
		// On an unrelated network the wifi icon is greyed and the button starts nothing.
		openOnWifi("Office");
		ImageView wifi = (ImageView) activity.findViewById(R.id.img_wifi);
		assertEquals(R.drawable.btn_wifi_no, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		click(R.id.btn_wifi);
		assertNull(nextStarted());
	}

	@Test
	public void wifiButtonFollowsTheNetworkJoinedLater() throws Exception {
		openOnWifi("Office");
		// Joining a matching network after start-up changes the icon at the next check.
		joinWifi("????");
		awaitWifiCheck();
		ImageView wifi = (ImageView) activity.findViewById(R.id.img_wifi);
		assertEquals(R.drawable.btn_wifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void wifiButtonOpensVideoOnCameraNetwork() throws Exception {
		// Prepares the photos folder, so the "file" extra matches Utils.getPhotosPath.
		TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		openOnWifi("????");
		ImageView wifi = (ImageView) activity.findViewById(R.id.img_wifi);
		assertEquals(R.drawable.btn_wifi, shadowOf(wifi.getDrawable()).getCreatedFromResId());
		click(R.id.btn_wifi);
		// The wifi button stores the same fixed address and user number as the launch screen and
		// opens Video for the live stream.
		assertEquals("192.168.1.1", activity.getSharedPreferences("MLGNoconfig", Context.MODE_PRIVATE).getString("netip", null));
		assertEquals(10000, activity.getSharedPreferences("MNetconfig", Context.MODE_PRIVATE).getInt("No", 0));
		Intent video = nextStarted();
		assertEquals(Video.class.getName(), video.getComponent().getClassName());
		assertEquals("192.168.1.1", video.getStringExtra("IP"));
		assertEquals(1, video.getIntExtra("type", 0));
		assertEquals(10000, video.getIntExtra("CHANNEL", 0));
		assertEquals(Utils.getPhotosPath(activity), video.getStringExtra("file"));
	}

	@Test
	public void picturesOpensViewerOnlyWithFilesAndLogoOpensInfo() throws Exception {
		File dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		open();
		// With no files, the pictures button starts nothing. After one video file is written, it
		// opens the viewer. The logo opens the info screen.
		click(R.id.btn_pictures);
		assertNull(nextStarted());
		TestFiles.video(new File(dir, "20260101080000.mp4"));
		click(R.id.btn_pictures);
		assertEquals(ShowPictureActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(R.id.btn_logo);
		assertEquals(SupereyesActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
