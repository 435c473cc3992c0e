/*
 * Drives the full-screen viewer over real files. The pager and the thumbnail gallery list the same
 * files oldest first and open on the newest. Taps toggle the menu, and pinches zoom a picture
 * without turning the page. Video pages play their file or show a toast, and the menu's send and
 * delete act on the file being shown. Each test writes its files first. open() then builds the
 * activity and drains the main looper. The helpers look up the pager, gallery and menu again on
 * every call.
 */
package com.velsanex.yydcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.TestFiles;
import com.velsanex.yydcamera.Touches;
import com.velsanex.yydcamera.ui.MyImageView;
import com.velsanex.yydcamera.ui.VedioLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureActivityTest {

	private File dir;
	private ShowPictureActivity activity;

	@Before
	public void folder() {
		dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
	}

	/**
	 * The timestamp name is what orders the file. Each picture is a 64×48 yellow JPEG.
	 */
	private File picture(String time) throws Exception {
		return TestFiles.jpeg(new File(dir, time + ".jpg"), 64, 48, Color.YELLOW);
	}

	private File video(String time) throws Exception {
		return TestFiles.video(new File(dir, time + ".mp4"));
	}

	private void open() {
		activity = Robolectric.buildActivity(ShowPictureActivity.class).setup().get();
		// Idling runs work posted during start-up before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager_kind_two);
	}

	private Gallery gallery() {
		return (Gallery) activity.findViewById(R.id.gallery_small_photos);
	}

	private int menu() {
		return activity.findViewById(R.id.layout_menu).getVisibility();
	}

	/**
	 * DOWN then UP at the same point with no second finger, which MyImageView treats as a tap.
	 */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	@Test
	public void pagerAndGalleryHoldFilesInTimeOrderAndOpenOnNewest() throws Exception {
		// The files are written out of order: 09:00 video, 10:00 picture, 08:00 picture. Sorted,
		// the 10:00 picture lands at index 2, where the pager opens.
		video("20260101090000");
		picture("20260101100000");
		picture("20260101080000");
		open();
		assertEquals(3, pager().getAdapter().getCount());
		assertEquals(2, pager().getCurrentItem());
		assertEquals(3, gallery().getAdapter().getCount());
		// Gallery items are path strings. Index 1 is the 09:00 video.
		assertTrue(((String) gallery().getAdapter().getItem(1)).endsWith("20260101090000.mp4"));
		View videoItem = gallery().getAdapter().getView(1, null, gallery());
		// The item_vedio overlay marks video thumbnails. Picture thumbnails keep it INVISIBLE
		// rather than GONE.
		assertEquals(View.VISIBLE, videoItem.findViewById(R.id.item_vedio).getVisibility());
		View pictureItem = gallery().getAdapter().getView(0, null, gallery());
		assertEquals(View.INVISIBLE, pictureItem.findViewById(R.id.item_vedio).getVisibility());

		// Clicking thumbnail 0 moves the pager to page 0.
		gallery().performItemClick(null, 0, 0);
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void filesSecondsApartKeepTheirTimeOrder() throws Exception {
		// The names differ by one or two seconds, for example 101201 and 101203, so the order must
		// follow the seconds too.
		String[] times = {"20260101101200", "20260101101201", "20260101101203", "20260101101204",
				"20260101101206", "20260101101208"};
		for (String time : times) picture(time);
		open();
		for (int i = 0; i < times.length; i++) {
			assertTrue(((String) gallery().getAdapter().getItem(i)).endsWith(times[i] + ".jpg"));
		}
	}

	/** The pager's picture page, once the image loader has shown its picture. */
	private MyImageView loadedPicture() throws InterruptedException {
		// The pager holds only some pages as children, so it is scanned for the picture page.
		MyImageView image = null;
		for (int i = 0; i < pager().getChildCount(); i++) {
			if (pager().getChildAt(i) instanceof MyImageView) image = (MyImageView) pager().getChildAt(i);
		}
		// The image loader decodes off the main thread. The loop waits up to 10 s, idling the
		// looper so the result is delivered.
		long end = System.currentTimeMillis() + 10000;
		while (image.getDrawable() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(image.getDrawable());
		return image;
	}

	@Test
	public void tapTogglesMenuAndPinchZoomsAndHidesIt() throws Exception {
		picture("20260101080000");
		open();
		MyImageView image = loadedPicture();

		// Show, hide, show: the menu is visible before the pinch, which proves the pinch hides it.
		tap(image);
		assertEquals(View.VISIBLE, menu());
		assertEquals(View.VISIBLE, gallery().getVisibility());
		tap(image);
		assertEquals(View.INVISIBLE, menu());
		tap(image);
		assertEquals(View.VISIBLE, menu());

		float[] before = new float[9];
		// The values are read from a copy, so they reflect the matrix before the pinch.
		new Matrix(image.getImageMatrix()).getValues(before);
		// The first finger down clears any earlier zoom state. The second finger, 100 px from the
		// first, starts the pinch and hides both the menu and the gallery.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		image.dispatchTouchEvent(Touches.twoFingers(Touches.SECOND_DOWN, 150, 200, 100));
		assertEquals(View.INVISIBLE, menu());
		assertEquals(View.INVISIBLE, gallery().getVisibility());
		// The spread goes from 100 to 200, a scale of 2, so MSCALE_X doubles.
		image.dispatchTouchEvent(Touches.twoFingers(MotionEvent.ACTION_MOVE, 150, 200, 200));
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.01);
	}

	@Test
	public void pinchOnThePagerZoomsWithoutTurningThePage() throws Exception {
		picture("20260101080000");
		video("20260101090000");
		open();
		pager().setCurrentItem(0, false);
		MyImageView image = loadedPicture();
		// mapRadius(1) gives the matrix's scale as a single number.
		float before = image.getImageMatrix().mapRadius(1);
		pager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 110, 200, 0));
		// The spread grows from 100 to 300 in steps of 20. The first event is the pointer-down and
		// the rest are moves. Their ratios multiply to 300 / 100 = 3, so any move the pager took
		// for itself would leave the zoom short of 3.
		for (int distance = 100; distance <= 300; distance += 20) {
			pager().dispatchTouchEvent(Touches.twoFingers(distance == 100 ? Touches.SECOND_DOWN
					: MotionEvent.ACTION_MOVE, 160, 200, distance));
		}
		// Lifting at x = 10, far left of the start at 110, would read as a swipe if the pager had
		// been tracking the gesture.
		pager().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
		assertEquals(3 * before, image.getImageMatrix().mapRadius(1), 0.01);
		// The page is unchanged because MyImageView stopped the pager from intercepting while it
		// zoomed.
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void videoPagePlaysOrToastsAndTogglesMenu() throws Exception {
		File movie = video("20260101080000");
		open();
		// The only file is a video, so child 0 is its VedioLayout.
		VedioLayout page = (VedioLayout) pager().getChildAt(0);
		page.findViewById(R.id.img_vedio_imageview).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(Uri.fromFile(movie), play.getData());

		movie.delete();
		page.findViewById(R.id.img_vedio_imageview).performClick();
		// Once the file is gone, the play button shows this toast and starts no viewer.
		assertEquals("视频不存在!", ShadowToast.getTextOfLatestToast());

		// A click on the page itself, not on the play button, toggles the menu.
		page.performClick();
		assertEquals(View.VISIBLE, menu());
		page.performClick();
		assertEquals(View.INVISIBLE, menu());
	}

	/**
	 * Clicks send and unwraps the chooser to get the ACTION_SEND it carries.
	 */
	private Intent sent() {
		activity.findViewById(R.id.img_menu_send).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void sendSharesShownFileWithItsType() throws Exception {
		File photo = picture("20260101080000");
		File movie = video("20260101090000");
		open();
		Intent send = sent();
		// The viewer opens on the newest file, the video, so it is shared as video/mp4. A picture
		// is shared as image/jpg.
		assertEquals("video/mp4", send.getType());
		assertEquals(Uri.fromFile(movie), send.getParcelableExtra(Intent.EXTRA_STREAM));
		pager().setCurrentItem(0);
		send = sent();
		assertEquals("image/jpg", send.getType());
		assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesShownFileMovesAndFinishesAfterLast() throws Exception {
		File oldest = picture("20260101080000");
		File middle = video("20260101090000");
		File newest = picture("20260101100000");
		open();
		View delete = activity.findViewById(R.id.img_menu_delete);

		// The last of several: the shown file goes and the pager steps back.
		delete.performClick();
		assertFalse(newest.exists());
		assertTrue(oldest.exists() && middle.exists());
		assertEquals(2, pager().getAdapter().getCount());
		assertEquals(1, pager().getCurrentItem());

		// Another one: the index stays.
		pager().setCurrentItem(0);
		delete.performClick();
		assertFalse(oldest.exists());
		assertTrue(middle.exists());
		assertEquals(0, pager().getCurrentItem());

		// The only one: a toast, and the viewer closes.
		delete.performClick();
		assertFalse(middle.exists());
		assertEquals("没有了", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
