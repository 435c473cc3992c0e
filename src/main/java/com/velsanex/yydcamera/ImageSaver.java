/*
 * Carries the capture arguments into a Runnable so run can pass them to savephoto, which reports
 * the outcome back through the Handler.
 */
package com.velsanex.yydcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;

import com.velsanex.yydcamera.activity.TakePhotoActivity;
import com.velsanex.yydcamera.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Decodes JPEG bytes, rotates them, stamps the time, writes a .jpg under the photos path, and
 * sends NEWEST_PHOTO on success and PHOTO_FAILED when decoding or writing fails.
 */
public class ImageSaver implements Runnable {

	private Context mContext;
	private byte[] mImageData;
	private boolean mFlagCameraId;
	private Handler mHandler;
	
	public ImageSaver(Context context, byte[] data, boolean flag, Handler handler) {
		mContext = context;
		mImageData = data;
		mFlagCameraId = flag;
		mHandler = handler;
	}
	
	@Override
	public void run() {
		savephoto(mContext, mImageData, mFlagCameraId, mHandler);
	}
	
	public void savephoto(Context context, byte[] data,  boolean flagCameraID, Handler handler) {
		Bitmap bitmap = null;

		try {
			// Null data does nothing and sends no message at all.
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// 获得此设备初始选取照片的旋转角度
				Matrix m = new Matrix();
				// A false flag marks the back camera and rotates 90 degrees; the front camera
				// rotates 270.
				if (!flagCameraID) {// 后置
					m.preRotate(90);
				} else {// 前置
					m.preRotate(270);
				}
				// 获取图片的宽和高
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				System.gc();

				// Creates a rotated copy, so width and height swap, e.g. 1600 by 1200 becomes 1200
				// by 1600; true smooths the resampling.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);

				System.gc();

				Canvas canvas = new Canvas(bitmap);
				Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

				int allLen = bitmap.getWidth();
				int allHei = bitmap.getHeight();

				// ******************************************水印时间戳******************************************//
				// 水印时间字体大小
				tempPaint.setTextSize(20);

				tempPaint.setTypeface(Typeface.DEFAULT_BOLD);
				tempPaint.setColor(0xff9b9b00);

				// The timestamp is drawn at 20 px, starting 200 px left of the right edge and 30
				// px above the bottom.
				canvas.drawText(
						Utils.getTime4Phtoto(),
						allLen - 200,
						allHei - 30, tempPaint);
				
				Paint pt = new Paint();
				pt.setDither(true);
				pt.setFilterBitmap(true);

				Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawBitmap(bitmap, rect, rect, pt);
				// 保存canvas
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();

				String filePath = Utils.getPhotosPath(context);

				File file = new File(filePath + Utils.getTime4Phtoto() + ".jpg");
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file)); // 建立缓冲流对象，高效。
				try {
					// Quality 100 writes the largest JPEG, with the least compression loss.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

					bos.flush();
				} finally {
					bos.close();
				}
				// Sent only after the stream is closed. Any exception is printed and PHOTO_FAILED is
				// sent instead.
				handler.sendEmptyMessage(TakePhotoActivity.NEWEST_PHOTO);

				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(TakePhotoActivity.PHOTO_FAILED);
		}
	}
}
