/*
 * Checks the info screen's rows: their titles, their content lines and the intent each row's click
 * starts. It also checks that the help screen shows usage text. The email row goes through a
 * chooser that wraps ACTION_SEND. One social row opens a web page with ACTION_VIEW. The other
 * starts a launcher activity for a result, which is why its intent is read with
 * getNextStartedActivityForResult.
 */
package com.velsanex.yydcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.velsanex.yydcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Test
	public void rowsOpenHelpEmailWeiboAndWechat() {
		SupereyesActivity activity = Robolectric.buildActivity(SupereyesActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals("Email", title(activity, R.id.layout_email));
		// The row shows the address in upper case, while the send intent carries it in lower case.
		// The test pins both forms.
		assertEquals("HELP@CAMERA.EXAMPLE",
				((TextView) activity.findViewById(R.id.layout_email).findViewById(R.id.txt_content)).getText().toString());
		// The usage row has no content line; its content view is GONE, not just blank.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_use).findViewById(R.id.txt_content).getVisibility());

		activity.findViewById(R.id.layout_use).performClick();
		assertEquals(ShowHelpUseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.layout_email).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual send intent travels inside the chooser as EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("help@camera.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		activity.findViewById(R.id.layout_sina).performClick();
		Intent weibo = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals(Uri.parse("http://weibo.com/0000000000"), weibo.getData());

		activity.findViewById(R.id.layout_weixin).performClick();
		// This row starts its activity for a result, so it is read from the for-result queue.
		Intent wechat = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mm.ui.LauncherUI", wechat.getComponent().getClassName());
		assertTrue(wechat.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void helpScreenShowsUsage() {
		ShowHelpUseActivity activity = Robolectric.buildActivity(ShowHelpUseActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		// The help text is the first child of the first child of the content root. A layout change
		// there breaks this lookup.
		TextView help = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(0);
		assertTrue(help.getText().toString().contains("supereyes"));
	}

	/**
	 * Reads a row's title from its txt_kind view.
	 */
	private static String title(SupereyesActivity activity, int row) {
		return ((TextView) activity.findViewById(row).findViewById(R.id.txt_kind)).getText().toString();
	}
}
