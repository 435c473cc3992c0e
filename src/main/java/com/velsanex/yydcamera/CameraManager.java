/*
 * Holds one process-wide legacy Camera and one MediaRecorder in static fields and wraps preview
 * setup, camera switching, zoom, flash, color effect, photo capture, focus and video recording
 * around them. createCamera opens and configures the camera once, until destroyCamera clears the
 * flag, and startPreview then starts the preview. Nearly every method returns early, or returns
 * false or 0, when no camera is open. Each setting change reads the current Parameters, alters
 * them and writes them back. Recording runs prepareVideoRecorder, startMediaRecorder,
 * stopMediaRecorder, then releaseMediaRecorder, which relocks the camera for the app.
 */
package com.velsanex.yydcamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velsanex.yydcamera.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraManager {
	/**
	 * The only type getOutputMediaFile accepts; any other value makes it return null.
	 */
	private static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * The single open camera shared by all callers; null when none is open or the last open
	 * failed.
	 */
	private static Camera sCamera;
	/**
	 * Created by prepareVideoRecorder and set back to null by releaseMediaRecorder.
	 */
	private static MediaRecorder sMediaRecorder = null;
	/**
	 * Set before the open attempt, so repeated createCamera calls do nothing until destroyCamera
	 * clears it.
	 */
	private static boolean mFlagShow = false;

	/**
	 * Create Camera
	 * */
	public static void createCamera(SurfaceHolder holder, Integer cameraID) {
		if (!mFlagShow) {
			mFlagShow = true;
			try {
				if (cameraID == null) {// 未指定相机ID
					sCamera = Camera.open();
				} else {// 指定相机ID
					sCamera = Camera.open(cameraID);
				}
				// Rotates the preview 90 degrees for a portrait screen.
				sCamera.setDisplayOrientation(90);
				sCamera.setPreviewDisplay(holder);
				Camera.Parameters param = sCamera.getParameters();
				List<Camera.Size> sizeList = param.getSupportedPreviewSizes();
				// Takes the entry three fifths into the supported list, e.g. index 6 of 10 sizes
				// or index 0 of 1, so the result is a list position, not a fixed resolution.
				Camera.Size size = sizeList.get(sizeList.size() * 3 / 5);
				param.setPreviewSize(size.width, size.height);
				sCamera.setParameters(param);
			} catch (IOException | RuntimeException e) {
				// A camera held by another app throws at open and leaves sCamera null.
				Log.i("CameraManager", "Camera open failed!");
			}
		}
	}

	/**
	 * 改变相机（前后摄像头切换）
	 * */
	public static void startNewCamera(SurfaceHolder holder, boolean flagCameraID) {
		if (sCamera == null) {
			Log.i("CameraManager", "startNewCamera==null");
			return;
		}
		// The old camera is released before the new one is opened so the device is free again; if
		// the open then fails, sCamera stays null and later calls return early.
		sCamera.release();
		sCamera = null;
		try {
			// true opens the default camera; false opens the last index, e.g. index 1 when there
			// are 2 cameras.
			if (flagCameraID) {
				sCamera = Camera.open();
			} else {
				int cameraCount = Camera.getNumberOfCameras(); // get cameras number
				sCamera = Camera.open(cameraCount - 1);
			}
			Camera.Parameters param = sCamera.getParameters();
			List<Camera.Size> sizeList = param.getSupportedPreviewSizes();
			Camera.Size size = sizeList.get(sizeList.size() * 3 / 5);
			param.setPreviewSize(size.width, size.height);
			sCamera.setParameters(param);
			sCamera.setDisplayOrientation(90);
			sCamera.setPreviewDisplay(holder);
			// Unlike createCamera, this method starts the preview itself.
			sCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			Log.i("CameraManager", "Camera open failed!");
		}
	}

	public static void setPreviewSetting(SurfaceHolder holder) {
		if (sCamera == null) {
			Log.i("CameraManager", "setPreviewSetting==null");
			return;
		}
		try {
			Camera.Parameters param = sCamera.getParameters();
			param.setPreviewFormat(ImageFormat.NV21);
			sCamera.setPreviewDisplay(holder);
			List<Camera.Size> sizeList = param.getSupportedPreviewSizes();
			// Two fifths rather than three, e.g. index 4 of 10 sizes, so this picks a different
			// size than createCamera.
			Camera.Size size = sizeList.get(sizeList.size() * 2 / 5);
			param.setPreviewSize(size.width, size.height);
			sCamera.setParameters(param);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void destroyCamera() {
		if (sCamera == null) {
			Log.i("CameraManager", "destroyCamera==null");
			// A failed open left no camera; clearing the flag lets createCamera try again.
			mFlagShow = false;
			return;
		}
		// Preview is stopped before release, and the flag is cleared so createCamera can open a
		// camera again.
		sCamera.stopPreview();
		sCamera.release();
		sCamera = null;
		mFlagShow = false;
	}

	public static void setZoomBySeekBar(int i) {
		if (sCamera == null) {
			Log.i("CameraManager", "setZoomBySeekBar==null");
			return;
		}
		Camera.Parameters param = sCamera.getParameters();
		// Maps a 0 to 90 value onto zoom steps: with max 30 and i 50, zoom becomes 15; above 90
		// the zoom is left as it was but the parameters are still written back.
		if (i <= 90) {
			int max = param.getMaxZoom();
			int z = (max * i) / 100;
			param.setZoom(z);
		}
		sCamera.setParameters(param);
	}

	/**
	 * Applies nowZoom and returns true while it is more than 5 steps below zoomMax; otherwise pins
	 * zoom at zoomMax and returns false, e.g. with zoomMax 30, 24 is applied but 25 sets 30.
	 */
	public static boolean setBigZoom(int zoomMax, int nowZoom) {
		if (sCamera == null) {
			Log.i("CameraManager", "setBigZoom==null");
			return false;
		}
		Camera.Parameters param = sCamera.getParameters();
		boolean b = false;
		if (nowZoom < zoomMax - 5) {
			b = true;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		} else {
			b = false;
			nowZoom = zoomMax;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		}
		return b;
	}

	/**
	 * Floor of 5: nowZoom 5 is applied and returns true, 4 is raised to 5 and returns false.
	 */
	public static boolean setSmallZoom(int nowZoom) {
		if (sCamera == null) {
			Log.i("CameraManager", "setSmallZoom==null");
			return false;
		}
		Camera.Parameters param = sCamera.getParameters();
		boolean b = false;
		if (nowZoom >= 5) {
			b = true;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		} else {
			b = false;
			nowZoom = 5;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		}
		return b;
	}

	/**
	 * Same as setSmallZoom but with a floor of 10 steps.
	 */
	public static boolean setSmallZoomMediaRecorder(int nowZoom) {
		if (sCamera == null) {
			Log.i("CameraManager", "setSmallZoomMediaRecorder==null");
			return false;
		}
		Camera.Parameters param = sCamera.getParameters();
		boolean b = false;
		if (nowZoom >= 10) {
			b = true;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		} else {
			b = false;
			nowZoom = 10;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		}
		return b;
	}

	/**
	 * A 1-step margin: with zoomMax 30, 28 is applied and returns true, 29 sets 30 and returns
	 * false.
	 */
	public static boolean setBigZoomByTouch(int zoomMax, int nowZoom) {
		if (sCamera == null) {
			Log.i("CameraManager", "setBigZoomByTouch==null");
			return false;
		}
		Camera.Parameters param = sCamera.getParameters();
		boolean b = false;
		if (nowZoom < zoomMax - 1) {
			b = true;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		} else {
			b = false;
			nowZoom = zoomMax;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		}
		return b;
	}

	/**
	 * Only a negative value is clamped, to 0, and returns false.
	 */
	public static boolean setSmallZoomByTouch(int nowZoom) {
		if (sCamera == null) {
			Log.i("CameraManager", "setSmallZoomByTouch==null");
			return false;
		}
		Camera.Parameters param = sCamera.getParameters();
		boolean b = false;
		if (nowZoom >= 0) {
			b = true;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		} else {
			b = false;
			nowZoom = 0;
			param.setZoom(nowZoom);
			sCamera.setParameters(param);
		}
		return b;
	}

	public static void startPreview() {
		if (sCamera == null) {
			Log.i("CameraManager", "startPreview==null");
			return;
		}
		sCamera.startPreview();
	}

	public static void setFlash(boolean lightFlag, boolean cameraFlag) {
		if (sCamera == null) {
			Log.i("CameraManager", "setFlash==null");
			return;
		}

		// 如果是前置摄像头，不允许闪光
		if (!cameraFlag) {
			Camera.Parameters param = sCamera.getParameters();
			if (lightFlag) {
				// Torch keeps the light on continuously instead of firing once per shot.
				param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			sCamera.setParameters(param);
		}

	}

	public static void setColorChange(boolean colorFlag) {
		if (sCamera == null) {
			Log.i("CameraManager", "setColorChange==null");
			return;
		}
		Camera.Parameters param = sCamera.getParameters();
		if (colorFlag) {
			param.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
		} else {
			param.setColorEffect(Camera.Parameters.EFFECT_NONE);
		}

		sCamera.setParameters(param);
	}

	public static int getMaxZoom() {
		if (sCamera == null) {
			Log.i("CameraManager", "getMaxZoom==null");
			// Returns 0 when no camera is open.
			return 0;
		}

		Camera.Parameters param = sCamera.getParameters();
		return param.getMaxZoom();
	}

	public static void setPhotoSize(boolean whichCamera) {
		if (sCamera == null) {
			Log.i("CameraManager", "setPhotoSize==null");
			return;
		}
		Camera.Parameters param = sCamera.getParameters();
		param.setJpegQuality(50); // setting image quality
		List<Camera.Size> sizeList = param.getSupportedPictureSizes();
		// Uses the first supported picture size; which size that is depends on the list's order on
		// the device.
		param.setPictureSize(sizeList.get(0).width, sizeList.get(0).height);

		sCamera.setParameters(param);
	}

	public static void takePhoto(Camera.ShutterCallback shutter,
			Camera.PictureCallback picture, boolean whichCamera) {
		if (sCamera == null) {
			Log.i("CameraManager", "takePhoto==null");
			return;
		}
		Camera.Parameters param = sCamera.getParameters();

		sCamera.setParameters(param);

		// The raw callback is null, so only the shutter callback and the JPEG callback run.
		sCamera.takePicture(shutter, null, picture);
	}

	public static void aotoFocus(Camera.AutoFocusCallback focus) {
		if (sCamera == null) {
			Log.i("CameraManager", "aotoFocus==null");
			return;
		}
		sCamera.autoFocus(focus);
	}

	public static boolean prepareVideoRecorder(SurfaceHolder holder,
			Context context) {
		if (sCamera == null) {
			return false;
		}

		Camera.Parameters param = sCamera.getParameters();
		// Zoom is reset to step 5 before recording starts.
		param.setZoom(5);
		sCamera.setParameters(param);

		sMediaRecorder = new MediaRecorder();

		// Step 1: Unlock and set camera to MediaRecorder
		sCamera.unlock();
		// The camera was unlocked above so MediaRecorder can use it; releaseMediaRecorder locks it
		// again.
		sMediaRecorder.setCamera(sCamera);

		// Step 2: Set sources
		sMediaRecorder.setOrientationHint(90);
		// Both sources are set before setProfile, since the profile configures audio and video
		// encoding together.
		sMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		sMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Step 3: Set a CamcorderProfile
		sMediaRecorder.setProfile(CamcorderProfile
				.get(CamcorderProfile.QUALITY_HIGH));

		// Step 4: Set output file
		sMediaRecorder.setOutputFile(getOutputMediaFile(MEDIA_TYPE_VIDEO,
				context).toString());

		// Step 5: Set the preview output
		sMediaRecorder.setPreviewDisplay(holder.getSurface());

		// Step 6: Prepare configured MediaRecorder
		try {
			// On either failure the recorder is released and the camera relocked, and false tells
			// the caller not to start recording.
			sMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	public static void releaseMediaRecorder() {
		// Runs only when both exist; lock hands the camera back to the app after recording.
		if (sCamera != null && sMediaRecorder != null) {
			sMediaRecorder.reset();
			sMediaRecorder.release();
			sMediaRecorder = null;
			sCamera.lock();
		}
	}

	private static File getOutputMediaFile(int type, Context context) {
		File mediaFile = null;
		if (type == MEDIA_TYPE_VIDEO) {
			String sPath = Utils.getVediosPath(context);
			// The name joins the video directory path, a timestamp and the .mp4 extension.
			mediaFile = new File(sPath + Utils.getTime4Phtoto() + ".mp4");
		} else {
			return null;
		}
		return mediaFile;
	}

	public static void startMediaRecorder() {
		if (sCamera != null) {
			// Expects prepareVideoRecorder to have returned true first.
			sMediaRecorder.start();
		}
	}

	public static void stopMediaRecorder() {
		if (sCamera != null) {
			sMediaRecorder.stop();
		}
	}

	public static void focusOnTouch(MotionEvent event, Camera.AutoFocusCallback autoFocus) {
	    if (sCamera != null) {
	    	// Any focus pass still running is cancelled before a new one starts.
	    	sCamera.cancelAutoFocus();
	    	// 做自动对焦
	    	sCamera.autoFocus(autoFocus);
	    }
	}
	
	/**
	 * Maps a tap position onto the camera's -1000 to 1000 area grid using the preview size, e.g. x
	 * 640 on a 1280-wide preview gives center 0, and with coefficient 1 a 200-wide area gives left
	 * -100.
	 */
	private static Rect calculateTapArea(float x, float y, float coefficient) {
		float focusAreaSize = 200;
	    int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
	    int centerX = (int) (x / getResolution().width * 2000 - 1000);
	    int centerY = (int) (y / getResolution().height * 2000 - 1000);
	    int left = clamp(centerX - areaSize / 2, -1000, 1000);
	    int top = clamp(centerY - areaSize / 2, -1000, 1000);
	    RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
	    return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
	}
	
	/**
	 * Returns x bounded to the inclusive range min to max.
	 */
	private static int clamp(int x, int min, int max) {
	    if (x > max) {
	        return max; 
	    }
	    if (x < min) {
	        return min;
	    }
	    return x;
	}
	
	/**
	 * Reads the current preview size, so a camera must be open.
	 */
	private static Camera.Size getResolution() {
	    Camera.Parameters params = sCamera.getParameters();
	    return params.getPreviewSize();
	}
}
