package iMVR.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velsanex.yydcamera.R;

import device.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Video with the native decoder stand-in and the camera device stand-in on 127.0.0.1:40003. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private static final File SDCARD = new File("/sdcard");
	/**
	 * Picks recordings by extension only, both in /sdcard and in the app's files folder.
	 */
	private static final FileFilter RECORDINGS = new FileFilter() {
		public boolean accept(File file) {
			return file.getName().endsWith(".h264");
		}
	};

	private CameraDevice device;
	private Set<File> recordingsBefore;
	/**
	 * The folder that login creates for user 4714, where snapshots land while storage is mounted.
	 */
	private final File user = new File(SDCARD, "4714");

	@Before
	public void startDevice() throws Exception {
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// Taken before the device starts, so that teardown can tell this test's recordings from
		// files that were already there.
		recordingsBefore = new HashSet<File>(Arrays.asList(SDCARD.listFiles(RECORDINGS)));
		// The device accepts one connection at a time and closes it after the whole clip, sent NAL
		// by NAL every 100 ms, so each stream in these tests ends by itself.
		device = new CameraDevice(40003, new File("stubs/device/clip.h264")).start();
	}

	@After
	public void stopDevice() throws Exception {
		// Closing the server socket ends the device's accept loop, so the next test can bind port
		// 40003 again.
		device.close();
		for (File file : SDCARD.listFiles(RECORDINGS)) {
			if (!recordingsBefore.contains(file)) file.delete();
		}
		// Snapshots are deleted first because File.delete fails on a non-empty folder.
		File[] snapshots = user.listFiles();
		if (snapshots != null) {
			for (File file : snapshots) file.delete();
		}
		user.delete();
	}

	/** Logs user 4714 in with the device address saved through the Net screen. */
	private static Intent login() {
		Net net = Robolectric.buildActivity(Net.class).setup().get();
		((EditText) net.findViewById(R.id.edittext2)).setText("127.0.0.1");
		net.findViewById(R.id.button1).performClick();
		iMVR_2 users = Robolectric.buildActivity(iMVR_2.class).setup().get();
		((EditText) users.findViewById(R.id.editno)).setText("4714");
		users.findViewById(R.id.log).performClick();
		return next(users);
	}

	private static Intent next(Activity activity) {
		// This takes the intent off the shadow's queue, so a second call returns the next one, or
		// null if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Bitmap draw(VideoView view) {
		// The view is drawn into a fixed 352x240 bitmap, so the centre pixel (176, 120) is the
		// same point in every test.
		Bitmap bitmap = Bitmap.createBitmap(352, 240, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static boolean showsClip(Bitmap bitmap) {
		// The clip is one colour, 0x2080E0.
		int pixel = bitmap.getPixel(176, 120);
		// Each channel may be off by less than 24; for example, a red of 0x30 is 16 from 0x20 and
		// passes.
		return Math.abs(Color.red(pixel) - 0x20) < 24 && Math.abs(Color.green(pixel) - 0x80) < 24
				&& Math.abs(Color.blue(pixel) - 0xE0) < 24;
	}

	private static VideoView awaitClip(Video video) throws InterruptedException {
		VideoView view = (VideoView) video.findViewById(R.id.videoview);
		// 15 s with 20 ms sleeps allows about 750 tries; idling the main looper runs whatever the
		// decoding thread has posted to it.
		long end = System.currentTimeMillis() + 15000;
		while (!showsClip(draw(view)) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("the decoded clip is drawn", showsClip(draw(view)));
		return view;
	}

	private static void awaitStreamEnd(VideoView view) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// The looper is not idled here, since only the streaming thread changes stopvideo.
		while (view.stopvideo != 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(0, view.stopvideo);
	}

	@Test
	public void liveStreamIsDecodedDrawnAndSnapshotTaken() throws Exception {
		Intent intent = login();
		assertEquals("127.0.0.1", intent.getStringExtra("IP"));
		// setup() takes the activity through create, start and resume, which is all it takes for
		// the clip to arrive.
		ActivityController<Video> controller = Robolectric.buildActivity(Video.class, intent).setup();
		Video video = controller.get();
		VideoView view = awaitClip(video);

		video.findViewById(R.id.videoCapture).performClick();
		// A draw follows the capture click before Video.MYCAPFile is read; every capture in these
		// tests keeps that order.
		draw(view);
		File snapshot = new File(Video.MYCAPFile);
		assertEquals(user, snapshot.getParentFile());
		// The name is 14 digits followed by .jpg.
		assertTrue(snapshot.getName().matches("\\d{14}\\.jpg"));
		// The saved JPEG has the same 352-pixel width as the frame drawn above.
		assertEquals(352, BitmapFactory.decodeFile(snapshot.getPath()).getWidth());
		assertEquals(View.VISIBLE, video.findViewById(R.id.videoMyImage).getVisibility());
		assertNotNull(((android.widget.ImageView) video.findViewById(R.id.videoMyImage)).getDrawable());
		assertEquals(View.VISIBLE, video.findViewById(R.id.alarm).getVisibility());

		// A touch toggles the full-screen scale, hiding and showing the buttons.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// The first ACTION_UP turns isScale on and hides the buttons; the second shows them again.
		assertTrue(view.isScale);
		assertEquals(View.GONE, video.findViewById(R.id.videoCapture).getVisibility());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, video.findViewById(R.id.videoReturn).getVisibility());

		video.findViewById(R.id.videoReturn).performClick();
		assertTrue(video.isFinishing());
		// mflag is checked only after destroy, and the stream is then expected to stop.
		controller.pause().stop().destroy();
		assertFalse(view.mflag);
		awaitStreamEnd(view);
	}

	@Test
	public void recordingIsListedByPlayAndPlayedBack() throws Exception {
		Video live = Robolectric.buildActivity(Video.class, login()).setup().get();
		// Recording is switched on before the first frame arrives, so the file should hold the
		// whole clip once the device closes the connection.
		live.findViewById(R.id.videoRec).performClick();
		awaitStreamEnd(awaitClip(live));
		Set<File> recordings = new HashSet<File>(Arrays.asList(SDCARD.listFiles(RECORDINGS)));
		recordings.removeAll(recordingsBefore);
		// Exactly one new recording per stream; a second file would mean recording restarted.
		assertEquals(1, recordings.size());
		File recording = recordings.iterator().next();

		iMVR_2 users = Robolectric.buildActivity(iMVR_2.class).setup().get();
		shadowOf(users).clickMenuItem(iMVR_2.PLAY_ID);
		Play play = Robolectric.buildActivity(Play.class, next(users)).setup().get();
		ListView list = play.getListView();
		int position = 0;
		while (!list.getAdapter().getItem(position).equals(recording.getName())) position++;
		list.performItemClick(null, position, position);

		Intent intent = next(play);
		// Type 0 with a file extra is playback; login starts Video without this type.
		assertEquals(0, intent.getIntExtra("type", -1));
		assertEquals(recording.getPath(), intent.getStringExtra("file"));
		Video playback = Robolectric.buildActivity(Video.class, intent).setup().get();
		VideoView view = awaitClip(playback);

		// A snapshot in playback goes to the user's folder, as in live view.
		playback.findViewById(R.id.videoCapture).performClick();
		draw(view);
		assertEquals(user, new File(Video.MYCAPFile).getParentFile());
		assertTrue(new File(Video.MYCAPFile).exists());
		awaitStreamEnd(view);
	}

	@Test
	public void streamFromAnotherPortEndsWhenTheConnectionIsReset() throws Exception {
		Intent intent = login().putExtra("PORT", "40004");
		// A second server plays the device on 40004, which the PORT extra points Video at.
		try (ServerSocket otherDevice = new ServerSocket(40004, 1, InetAddress.getByName("127.0.0.1"))) {
			Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
			// Without the timeout, accept would hang the test if Video never connected.
			otherDevice.setSoTimeout(15000);
			try (Socket socket = otherDevice.accept()) {
				// The 12-byte request must be read before anything is sent, as the device does.
				new DataInputStream(socket.getInputStream()).readFully(new byte[12]);
				socket.getOutputStream().write(Files.readAllBytes(Paths.get("stubs/device/clip.h264")), 0, 1000);
				Thread.sleep(500);
				// A zero linger makes the close at the end of the try send a reset instead of a
				// normal close, and the stream must still end.
				socket.setSoLinger(true, 0);
			}
			awaitStreamEnd((VideoView) video.findViewById(R.id.videoview));
		}
	}

	@Test
	public void withoutStorageSnapshotAndRecordingGoToTheAppsFolder() throws Exception {
		// Set before Video is built, so both the snapshot folder and the recording folder are
		// chosen under getFilesDir().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Video video = Robolectric.buildActivity(Video.class, login()).setup().get();
		video.findViewById(R.id.videoRec).performClick();
		VideoView view = awaitClip(video);
		video.findViewById(R.id.videoCapture).performClick();
		draw(view);
		File files = video.getFilesDir();
		assertEquals(new File(files, "4714"), new File(Video.MYCAPFile).getParentFile());
		assertTrue(new File(Video.MYCAPFile).exists());
		awaitStreamEnd(view);
		// Counted after the stream ends, when the recording is complete.
		assertEquals(1, files.listFiles(RECORDINGS).length);
	}
}
