/*
 * Exercises the photo grid against real files in the photos folder. The tests check that there is
 * one cell per file, that item clicks open a viewer chosen by file type, and that the grid rescans
 * when a tapped file is gone, when the change broadcast arrives and when the activity restarts.
 * The second test checks that after a rescan each cell's view matches its file's kind and is not
 * left over from the cell that was there before. Images load off the main thread, so the test
 * polls and idles the main looper.
 */
package com.velsanex.yydcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.TestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AsyncLoadedImageActivityTest {

	@Test
	public void gridShowsFilesOpensThemAndRescansWhenOneIsGone() throws Exception {
		// photosFolder marks external storage as mounted before it resolves the path.
		File dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		File picture = TestFiles.jpeg(new File(dir, "20260101080000.jpg"), 64, 48, Color.RED);
		File movie = TestFiles.video(new File(dir, "20260101090000.mp4"));

		ActivityController<AsyncLoadedImageActivity> controller =
				Robolectric.buildActivity(AsyncLoadedImageActivity.class).setup();
		AsyncLoadedImageActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.sdcard);
		// The names are timestamps, so the 08:00 picture takes cell 0 and the 09:00 movie takes
		// cell 1.
		assertEquals(2, grid.getAdapter().getCount());

		// The picture is loaded through Universal Image Loader as the application configures it.
		ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.item_gv);
		// The wait is bounded at 10 s. Each pass sleeps and then drains the main looper, so the
		// loader's posted result can reach the view.
		long end = System.currentTimeMillis() + 10000;
		while (first.getDrawable() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(first.getDrawable());

		grid.performItemClick(null, 0, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(Uri.fromFile(picture), view.getData());

		grid.performItemClick(null, 1, 1);
		assertEquals("video/mp4", shadowOf(activity).getNextStartedActivity().getType());

		// A tap on a file that is gone rescans instead of opening a viewer.
		movie.delete();
		grid.performItemClick(null, 1, 1);
		// No intent was started, and the rescan left only the picture.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, grid.getAdapter().getCount());

		// The broadcast and a restart both rescan.
		TestFiles.video(new File(dir, "20260101100000.mp4"));
		// The grid listens for this action. Idling the looper lets the receiver run before the
		// count is checked.
		activity.sendBroadcast(new Intent("com.example.changepic"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getAdapter().getCount());

		picture.delete();
		// A full pause, stop, restart and resume cycle must pick up the deleted picture.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void refreshGivesEachFileACellOfItsKind() throws Exception {
		File dir = TestFiles.photosFolder(RuntimeEnvironment.getApplication());
		TestFiles.jpeg(new File(dir, "20260101080000.jpg"), 64, 48, Color.RED);
		AsyncLoadedImageActivity activity = Robolectric.buildActivity(AsyncLoadedImageActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.sdcard);

		// An older video now comes first, where the picture's cell was.
		TestFiles.video(new File(dir, "20260101070000.mp4"));
		activity.sendBroadcast(new Intent("com.example.changepic"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(grid.getChildAt(0) instanceof ImageView);
		assertTrue(grid.getChildAt(1) instanceof ImageView);
	}
}
