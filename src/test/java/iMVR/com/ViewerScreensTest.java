/*
 * Drives the iMVR_2 user screen, the Net settings screen and the Play recordings list under
 * Robolectric, with /sdcard mounted as external storage. The tests check their results in user
 * folders under /sdcard, in the SharedPreferences files MNetconfig, MLGNoconfig and VIDEO, in
 * toasts and in the intents each screen starts. Every file a test creates through sdcard(name) is
 * registered in made, and cleanUp deletes it after the test, together with its direct contents.
 * Each screen is built fresh with setup(), so it reads whatever preferences the test wrote before
 * building it.
 */
package iMVR.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.velsanex.yydcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** iMVR_2, Net and Play, with /sdcard as external storage. */
@RunWith(RobolectricTestRunner.class)
public class ViewerScreensTest {

	/**
	 * Files and folders under /sdcard that belong to the current test; only the entries named here
	 * are removed.
	 */
	private final List<File> made = new ArrayList<File>();

	@Before
	public void sdcard() {
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
	}

	@After
	public void cleanUp() {
		for (File file : made) {
			File[] inside = file.listFiles();
			if (inside != null) {
				// Only one level is emptied, which is enough for the user folders these tests fill
				// with plain files.
				for (File f : inside) f.delete();
			}
			file.delete();
		}
	}

	/**
	 * This only names and registers the file; the code under test or the test itself creates it.
	 */
	private File sdcard(String name) {
		File file = new File("/sdcard", name);
		made.add(file);
		return file;
	}

	private static SharedPreferences prefs(String name) {
		// These are the same preference files the screens read and write, looked up by name.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static Intent started(Activity activity, Class<?> target) {
		// If nothing was started, the intent is null and getComponent fails the test there.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Records which layout the screen picks. */
	static class LayoutRecordingLogin extends iMVR_2 {
		int layout;

		@Override
		public void setContentView(int layoutResID) {
			layout = layoutResID;
			super.setContentView(layoutResID);
		}
	}

	@Test
	public void usersAreAddedSearchedDeletedAndEntered() throws Exception {
		File first = sdcard("4711");
		File second = sdcard("4712");
		iMVR_2 activity = Robolectric.buildActivity(iMVR_2.class).setup().get();
		EditText number = (EditText) activity.findViewById(R.id.editno);
		number.setText("4711");

		// Add creates the user folder; pressed again for the same number, it reports that the user
		// exists instead.
		click(activity, R.id.buttonAdd);
		assertTrue(first.isDirectory());
		assertEquals("Create user successful！", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.buttonAdd);
		assertEquals("User exist！", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.buttonSearch);
		assertEquals("user exist！", ShadowToast.getTextOfLatestToast());
		// Search stores the searched number under "No" in MLGNoconfig.
		assertEquals(4711, prefs("MLGNoconfig").getInt("No", 0));

		number.setText("4712");
		click(activity, R.id.buttonSearch);
		assertEquals("no user！", ShadowToast.getTextOfLatestToast());
		// Enter with a number that has no folder starts nothing and only shows a toast.
		click(activity, R.id.buttonEnter);
		assertEquals("No User！please press ‘Add’ button", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Edit also creates a missing user folder, but with a toast worded differently from Add's.
		click(activity, R.id.buttonEdit);
		assertTrue(second.isDirectory());
		assertEquals("Create User Successful！", ShadowToast.getTextOfLatestToast());
		// A file inside the folder checks that Delete removes a non-empty user folder.
		assertTrue(new File(second, "20260101120000.jpg").createNewFile());
		click(activity, R.id.buttonDelete);
		assertFalse(second.exists());
		assertEquals("delete user！", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.buttonDelete);
		assertEquals("no user！", ShadowToast.getTextOfLatestToast());

		number.setText("4711");
		click(activity, R.id.buttonEnter);
		Intent video = started(activity, Video.class);
		// Enter opens Video with type 1, and CHANNEL carries the user number.
		assertEquals(1, video.getIntExtra("type", -1));
		assertEquals(4711, video.getIntExtra("CHANNEL", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void userButtonsDoNothingWithoutANumber() {
		iMVR_2 activity = Robolectric.buildActivity(iMVR_2.class).setup().get();
		((EditText) activity.findViewById(R.id.editno)).setText("");
		// With an empty number, all six buttons must neither start a screen nor show a toast.
		for (int id : new int[] {R.id.log, R.id.buttonEnter, R.id.buttonAdd, R.id.buttonEdit,
				R.id.buttonSearch, R.id.buttonDelete}) {
			click(activity, id);
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(new File("/sdcard").isDirectory());
	}

	@Test
	public void loginCreatesUserAndOpensVideoAtSavedAddress() {
		File user = sdcard("4713");
		// No PORT is saved here, so the test expects the default "40003"; videotype 2 comes back
		// as CHANNELS.
		prefs("MNetconfig").edit().putString("netip", "127.0.0.1").putInt("videotype", 2).commit();
		iMVR_2 activity = Robolectric.buildActivity(iMVR_2.class).setup().get();
		((EditText) activity.findViewById(R.id.editno)).setText("4713");

		click(activity, R.id.log);
		assertTrue(user.isDirectory());
		Bundle extras = started(activity, Video.class).getExtras();
		assertEquals("127.0.0.1", extras.getString("IP"));
		assertEquals("40003", extras.getString("PORT"));
		assertEquals(2, extras.getInt("CHANNELS"));
		assertEquals(4713, extras.getInt("CHANNEL"));
		assertTrue(activity.isFinishing());

		iMVR_2 other = Robolectric.buildActivity(iMVR_2.class).setup().get();
		// A new iMVR_2 pre-fills the number that was last logged in.
		assertEquals("4713", ((EditText) other.findViewById(R.id.editno)).getText().toString());
		click(other, R.id.buttonExit);
		assertTrue(other.isFinishing());
	}

	@Test
	public void loginLayoutFollowsScreenWidth() {
		// One layout per width qualifier: 800, 1280 and 2048 dp each select their own login
		// layout.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-mdpi");
		assertEquals(R.layout.login800x480,
				Robolectric.buildActivity(LayoutRecordingLogin.class).setup().get().layout);
		RuntimeEnvironment.setQualifiers("w1280dp-h720dp-mdpi");
		assertEquals(R.layout.login1280x720,
				Robolectric.buildActivity(LayoutRecordingLogin.class).setup().get().layout);
		RuntimeEnvironment.setQualifiers("w2048dp-h1440dp-mdpi");
		assertEquals(R.layout.login2048x1440,
				Robolectric.buildActivity(LayoutRecordingLogin.class).setup().get().layout);
	}

	@Test
	public void menuFollowsLanguageAndOpensNetAndPlay() {
		// A fresh RoboMenu each time, so the titles seen are only those of the screen just built.
		Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
		iMVR_2 activity = Robolectric.buildActivity(iMVR_2.class).setup().get();
		activity.onCreateOptionsMenu(menu);
		// English titles are expected when no languagetype has been saved.
		assertEquals("Net", menu.findItem(iMVR_2.NET_ID).getTitle().toString());
		assertEquals("Exit", menu.findItem(iMVR_2.EXIT_ID).getTitle().toString());

		shadowOf(activity).clickMenuItem(iMVR_2.NET_ID);
		started(activity, Net.class);
		assertTrue(activity.isFinishing());

		// languagetype 1 selects the Chinese titles, and videotype 1 comes back in Play's Video
		// extra.
		prefs("MNetconfig").edit().putInt("languagetype", 1).putInt("videotype", 1).commit();
		activity = Robolectric.buildActivity(iMVR_2.class).setup().get();
		menu = new RoboMenu(RuntimeEnvironment.getApplication());
		activity.onCreateOptionsMenu(menu);
		assertEquals("网络设置", menu.findItem(iMVR_2.NET_ID).getTitle().toString());
		assertEquals("删除", menu.findItem(iMVR_2.DEL_ID).getTitle().toString());

		shadowOf(activity).clickMenuItem(iMVR_2.PLAY_ID);
		Bundle play = started(activity, Play.class).getExtras();
		assertEquals(0, play.getInt("dellabel"));
		assertEquals(1, play.getInt("Video"));
		// The expected userid is 10000, although no number was typed on this screen.
		assertEquals(10000, play.getInt("userid"));

		activity = Robolectric.buildActivity(iMVR_2.class).setup().get();
		shadowOf(activity).clickMenuItem(iMVR_2.DEL_ID);
		assertEquals(1, started(activity, Play.class).getIntExtra("dellabel", 0));

		activity = Robolectric.buildActivity(iMVR_2.class).setup().get();
		shadowOf(activity).clickMenuItem(iMVR_2.EXIT_ID);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void netShowsAndSavesSettings() {
		// The saved values should preselect the controls: videotype 2 checks QVGA, formattype 1
		// checks PAL, and languagetype 1 checks Chinese.
		prefs("MNetconfig").edit().putString("netip", "10.1.1.9").putInt("videotype", 2)
				.putInt("formattype", 1).putInt("languagetype", 1).commit();
		Net net = Robolectric.buildActivity(Net.class).setup().get();
		EditText ip = (EditText) net.findViewById(R.id.edittext2);
		RadioGroup resolution = (RadioGroup) net.findViewById(R.id.myRadioGroup);
		RadioGroup format = (RadioGroup) net.findViewById(R.id.myRadioGroupVideo);
		RadioGroup language = (RadioGroup) net.findViewById(R.id.myRadioGroupLanguage);
		assertEquals("10.1.1.9", ip.getText().toString());
		assertEquals(R.id.QVGA, resolution.getCheckedRadioButtonId());
		assertEquals(R.id.PAL, format.getCheckedRadioButtonId());
		assertEquals(R.id.Chinese, language.getCheckedRadioButtonId());

		ip.setText("127.0.0.1");
		// The address is saved only when button1 is clicked, but each radio change below is saved
		// as soon as it is checked.
		click(net, R.id.button1);
		assertEquals("127.0.0.1", prefs("MNetconfig").getString("netip", null));
		// BVGA is stored as videotype 1, and both NTSC and English are stored as 0.
		resolution.check(R.id.BVGA);
		assertEquals(1, prefs("MNetconfig").getInt("videotype", -1));
		format.check(R.id.NTSC);
		assertEquals(0, prefs("MNetconfig").getInt("formattype", -1));
		language.check(R.id.English);
		assertEquals(0, prefs("MNetconfig").getInt("languagetype", -1));

		shadowOf(net).clickMenuItem(Net.RETURN_ID);
		started(net, iMVR_2.class);
		assertTrue(net.isFinishing());

		net = Robolectric.buildActivity(Net.class).setup().get();
		// The back key leads to the same place as the Return menu item, which is iMVR_2.
		net.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(net, iMVR_2.class);
	}

	private Play play(int dellabel) {
		// dellabel 1 makes a click delete the file, and 0 makes it play the file; Video and userid
		// come back in the started intent as CHANNELS and CHANNEL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Play.class)
				.putExtra("Video", 2).putExtra("width", 800).putExtra("high", 480)
				.putExtra("userid", 4711).putExtra("dellabel", dellabel);
		return Robolectric.buildActivity(Play.class, intent).setup().get();
	}

	private static void clickFile(Play play, String name) {
		ListView list = play.getListView();
		// A linear search by name; if the name is missing, AssertionError stops the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void playOpensEmptyWhenStorageCannotBeListed() {
		File sdcard = new File("/sdcard");
		File away = new File("/sdcard-away");
		// Renaming /sdcard away makes listing fail, and Play must still open with an empty list;
		// finally puts the folder back for later tests.
		assertTrue(sdcard.renameTo(away));
		try {
			assertEquals(0, play(0).getListView().getAdapter().getCount());
		} finally {
			away.renameTo(sdcard);
		}
	}

	@Test
	public void playListsRecordingsAndPlaysOrDeletesThem() throws Exception {
		// The two files differ only in extension, so the list must filter on .h264.
		File clip = sdcard("20260101120000.h264");
		File other = sdcard("20260101120000.txt");
		assertTrue(clip.createNewFile() && other.createNewFile());

		Play deleting = play(1);
		ListView list = deleting.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		assertTrue(names.contains(clip.getName()));
		assertFalse(names.contains(other.getName()));
		clickFile(deleting, clip.getName());
		assertFalse(clip.exists());
		assertEquals("delete file successful！", ShadowToast.getTextOfLatestToast());
		// The list is rebuilt after a delete, so it shrinks by exactly one entry.
		assertEquals(names.size() - 1, deleting.getListView().getAdapter().getCount());

		assertTrue(clip.createNewFile());
		Play playing = play(0);
		// YES_ID starts no screen.
		shadowOf(playing).clickMenuItem(Play.YES_ID);
		assertNull(shadowOf(playing).getNextStartedActivity());
		clickFile(playing, clip.getName());
		// The chosen path is also saved under "file" in VIDEO before Video is started.
		assertEquals(clip.getPath(), prefs("VIDEO").getString("file", null));
		Bundle video = started(playing, Video.class).getExtras();
		assertEquals(0, video.getInt("type", -1));
		assertEquals(clip.getPath(), video.getString("file"));
		assertEquals(2, video.getInt("CHANNELS"));
		assertEquals(4711, video.getInt("CHANNEL"));
		assertTrue(playing.isFinishing());

		playing = play(0);
		// RETURN_ID goes back to iMVR_2, and EXIT_ID only finishes the screen.
		shadowOf(playing).clickMenuItem(Play.RETURN_ID);
		started(playing, iMVR_2.class);
		playing = play(0);
		shadowOf(playing).clickMenuItem(Play.EXIT_ID);
		assertTrue(playing.isFinishing());
	}
}
