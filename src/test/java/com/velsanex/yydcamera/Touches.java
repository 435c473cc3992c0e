package com.velsanex.yydcamera;

import android.view.MotionEvent;

/** Touch events the tests hand to the views. */
public final class Touches {

	/** Two fingers level at y, centred on x, the given distance apart. */
	public static MotionEvent twoFingers(int action, float x, float y, float distance) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -distance / 2 : distance / 2);
			coords[i].y = y;
		}
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The second finger coming down. */
	public static final int SECOND_DOWN =
			MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
}
