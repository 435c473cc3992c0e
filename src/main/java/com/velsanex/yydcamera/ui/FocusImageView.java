/*
 * Draws a translucent yellow focus box, 200 pixels on each side, centred on the point last passed
 * to setSize, with a 10-pixel tick pointing inward from the middle of each side. setSize only
 * stores the point and does not redraw, so the box moves on the next draw of the view.
 */
package com.velsanex.yydcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 类名称：FocusImageView
 * 类描述：聚焦框
 *
 */
public class FocusImageView extends ImageView {
	private Paint paint = new Paint();
	private int mleft;
	private int mtop;

	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);		
		paint.setColor(0xffffff00);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		// setAlpha after setColor replaces the colour's opaque alpha, so the stroke is drawn at
		// 100 of 255.
		paint.setAlpha(100);

	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(new Rect(mleft - 100, mtop - 100, mleft + 100,
				mtop + 100), paint);
		// Example: with centre (300, 200), the top tick runs from (300, 100) to (300, 110).
		canvas.drawLine(mleft, mtop - 100, mleft, mtop - 90, paint);
		canvas.drawLine(mleft, mtop + 100, mleft, mtop + 90, paint);
		canvas.drawLine(mleft - 100, mtop, mleft - 90, mtop, paint);
		canvas.drawLine(mleft + 100, mtop, mleft + 90, mtop, paint);
	}

	public void setSize(int left, int top) {
		mleft = left;
		mtop = top;
	}

}
