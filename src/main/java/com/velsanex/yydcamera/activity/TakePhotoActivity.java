/*
 * Drives a full-screen portrait camera screen whose preview surface callbacks manage the camera
 * through CameraManager: surfaceCreated opens the last-used camera, surfaceChanged reapplies the
 * saved flash, colour and touch-focus settings and starts the preview, and surfaceDestroyed saves
 * those settings and releases the camera. All button clicks go through one onClick switch, which
 * toggles settings, zooms, switches cameras, starts or stops recording, takes photos or opens
 * other screens. JPEG bytes are saved on a worker thread by ImageSaver, which reports back through
 * mHandler. Zoom buttons, pinch gestures and the seek bar share one 0–100 position,
 * mProgrressNumber, scaled to camera zoom by mMaxZoom. A timer checks the Wi-Fi connection once a
 * second to enable or grey out online playback.
 */
package com.velsanex.yydcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.velsanex.yydcamera.CameraManager;
import com.velsanex.yydcamera.ImageSaver;
import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.ui.FocusImageView;
import com.velsanex.yydcamera.utils.SharedPreferencesUtils;
import com.velsanex.yydcamera.utils.Utils;

import iMVR.com.Video;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own surface callback, click listener and autofocus callback, and it is
 * passed as a context to CameraManager.focusOnTouch and prepareVideoRecorder.
 */
public class TakePhotoActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, Camera.AutoFocusCallback {

	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder; // 控制SurfaceView

	private RelativeLayout mBtnTakeCamera;// 拍摄按钮
	private RelativeLayout mBtnFlash;// 切换闪光灯按钮
	private LinearLayout mBtnSmallZoom;// 缩小按钮的父布局
	private LinearLayout mBtnBigZoom;// 放大按钮的父布局
	private RelativeLayout mBtnAF;// 切换自动对焦按钮
	private RelativeLayout mBtnColorChange;// 切换单色或彩色按钮
	private RelativeLayout mBtnVideo;// 录像按钮
	private RelativeLayout mBtnPictures;// 查看照片按钮
	private RelativeLayout mBtnLogo;// logo按钮
	private RelativeLayout mBtnCameraId;// 切换前置或后置摄像头按钮
	private RelativeLayout mBtnWifi;// 在线播放
	private ImageView mImageWifi;

	private ImageView mLastImage; // 展示上一张图片的ImageView
	private ImageView mLastImageVedio;

	private SeekBar mSeekBar;// 改变焦距的SeekBar
	private TranslateAnimation mShowAction;
	private Timer mTimer;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	private MediaPlayer mShootSound; // 快门音乐

	private int mScreenWidth; // 屏幕宽度
	private int mScreenHeight; // 屏幕高度
	
	private boolean mFlagFlash = true; // 闪光灯标志位,开始时闪光灯开,后来可以改变
	private boolean mFlagColorChange = false; // 单色或彩色的标志位
	/**
	 * When true, every touch on the preview asks CameraManager to focus at that point; btn_af
	 * flips it and it is restored from the "config" preferences.
	 */
	private boolean mTouchAF = false; // 自动对焦的标志位
	/**
	 * Finger distance captured when the second pointer goes down; ACTION_MOVE compares against
	 * this fixed baseline, not against the previous move.
	 */
	private float mOldDistance;
	/**
	 * Only ZOOM changes what ACTION_MOVE does; DRAG is recorded on first touch and NONE when a
	 * finger lifts.
	 */
	private int mMode = NONE; // 当前模式标记
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private boolean mFlagCaptureOrFocus = true; // 判断是点击拍照按钮以后对焦还是手势点击屏幕时对焦的标志位
	private PointF mStartPoint = new PointF();
	private PointF mMidPoint = new PointF();

	private boolean mFlagRecording = false; // 录像状态
	/**
	 * Read from CameraManager in surfaceChanged; until then it is 0, so every computed zoom value
	 * is 0.
	 */
	private int mMaxZoom = 0;
	private static final int MAX_SEEKBAR = 100; // 拖动条的最大值
	
	private FocusImageView mFocusImage = null; // 自动对焦时的图片

	private boolean mFlagCameraId = false; // 摄像头标志
	private boolean mFlagWifi = false;

	/**
	 * Shared zoom position from 0 to MAX_SEEKBAR. Camera zoom is position times mMaxZoom divided
	 * by 100 in integer arithmetic, e.g. position 45 with mMaxZoom 30 gives 1350/100 = 13.
	 */
	private int mProgrressNumber = 0;// 拖动条的值
	private Context mContext = this;
	/**
	 * Message codes handled by mHandler, which is handed to each ImageSaver.
	 */
	public static final int NEWEST_PHOTO = 1;
	public static final int PHOTO_FAILED = 2;
	/**
	 * Created on the main thread, so messages sent by ImageSaver from its worker thread run here
	 * on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEWEST_PHOTO:
				// Shows the newest saved file as the thumbnail using the slide-in animation from
				// initAnimation.
				Utils.setLastBitmap(mContext, mLastImage, mLastImageVedio,mShowAction);
				// The capture button, disabled for a shot, is re-enabled here or on PHOTO_FAILED.
				mBtnTakeCamera.setEnabled(true);
				break;
			case PHOTO_FAILED:
				// The photo was not saved; the button is enabled again for the next shot.
				mBtnTakeCamera.setEnabled(true);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 照片回调，在其中保持照片
	 */
	PictureCallback mJpegCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Saving runs off the camera callback on a new thread; the front/back flag and handler
			// go with the bytes. The Android camera stops its preview after a picture, so it is
			// restarted right away.
			new Thread(new ImageSaver(mContext, data, mFlagCameraId, mHandler)).start();
			CameraManager.startPreview();
		}
	};

	/**
	 *在拍照时有快门的声音，对应的代码在这里 
	 */
	ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {
			try {
				// The click plays only when the notification stream is not muted. The player is
				// created once, reused for later shots and released in onDestroy; any exception
				// only skips the sound.
				AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int volume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				if (volume != 0) {
					if (mShootSound == null)
						mShootSound = MediaPlayer.create(TakePhotoActivity.this,
								Uri.parse("file:///system/media/audio/ui/camera_click.ogg")); 
					if (mShootSound != null)
						mShootSound.start();
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	};

	/**
	 * 要放大或缩小时，拖动条的对应代码
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Runs for user drags and also for setProgress calls from the zoom buttons and pinch
			// code, so each of those paths also calls CameraManager.setZoomBySeekBar with the new
			// position.
			CameraManager.setZoomBySeekBar(progress);
			mProgrressNumber = progress;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 设置布局
		setContentView(R.layout.take_photo_activity);
		// 初始化界面显示
		initUIAndListener();
		// 初始化动画
		initAnimation();
		initWifiAndTimer();

		// Restores the three toggles; surfaceChanged reads the same keys again once the surface
		// exists.
		SharedPreferences info = getSharedPreferences("config", Context.MODE_PRIVATE);

		mFlagFlash = info.getBoolean("flash", true);
		mFlagColorChange = info.getBoolean("color", false);
		mTouchAF = info.getBoolean("duijiao", false);

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Brightness applies to this window only, at 0.8 of the maximum.
		layout.screenBrightness = 0.8f;// 设置窗口亮度
		getWindow().setAttributes(layout);

	}

	/**
	 * 获得当前屏幕的具体参数
	 */
	private void initScreen() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		mScreenWidth = localDisplayMetrics.widthPixels;
		mScreenHeight = localDisplayMetrics.heightPixels;
	}

	private void initWifiAndTimer() {
		// mFlagWifi starts true, so the first check switches to the greyed icon if the SSID does
		// not match and leaves the normal icon if it does.
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		mFlagWifi = true;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread must not touch views, so each check is posted to the UI thread;
				// it first runs after one second and then every second until onDestroy cancels it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWifiInfo = mWifiManager.getConnectionInfo();
						judgeWifi();
					}
				});
			}
		}, 1000, 1000);/* 表示1000毫秒之後，每隔1000毫秒執行一次 */
	}

	/**
	 * wifi置灰
	 */
	private void judgeWifi() {
		// getSSID returns the name in double quotes, so the fixed name is compared with its
		// quotes. The icon changes only when the state flips, and mFlagWifi also decides whether
		// btn_wifi does anything.
		if (mWifiInfo.getSSID().equals("\"????\"")) {
			if (!mFlagWifi) {
				mFlagWifi = true;
				mImageWifi.setImageResource(R.drawable.btn_wifi);
			}
		} else {
			if (mFlagWifi) {
				mFlagWifi = false;
				mImageWifi.setImageResource(R.drawable.btn_wifi_no);
			}
		}
	}

	/**
	 * 初始化界面显示，注册各种按钮的监听事件
	 */
	private void initUIAndListener() {
		mBtnTakeCamera = findViewById(R.id.btn_capture);
		mBtnFlash = findViewById(R.id.btn_flash);
		mBtnBigZoom = findViewById(R.id.btn_big_zoom);
		mBtnSmallZoom = findViewById(R.id.btn_small_zoom);
		mBtnAF = findViewById(R.id.btn_af);
		mBtnColorChange = findViewById(R.id.btn_color_change);
		mBtnVideo = findViewById(R.id.btn_vedio);
		mBtnPictures = findViewById(R.id.btn_pictures);
		mBtnLogo = findViewById(R.id.btn_logo);
		mBtnCameraId = findViewById(R.id.btn_camera_id);
		mBtnWifi = findViewById(R.id.btn_wifi);
		mSeekBar = findViewById(R.id.sb_zoom);

		mSurfaceView = findViewById(R.id.sv_main);
		mFocusImage = findViewById(R.id.focus_rectangle);
		mLastImage = findViewById(R.id.img_lastImage);
		//缩略图
		mLastImageVedio = findViewById(R.id.img_lastImage_vedio);
		
		mImageWifi = findViewById(R.id.img_wifi);

		mBtnTakeCamera.setOnClickListener(this);
		mBtnFlash.setOnClickListener(this);
		mBtnBigZoom.setOnClickListener(this);
		mBtnSmallZoom.setOnClickListener(this);
		mBtnAF.setOnClickListener(this);
		mBtnColorChange.setOnClickListener(this);
		mBtnVideo.setOnClickListener(this);
		mBtnPictures.setOnClickListener(this);
		mBtnLogo.setOnClickListener(this);
		mBtnCameraId.setOnClickListener(this);
		mBtnWifi.setOnClickListener(this);

		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		// With a maximum of 100, the seek bar position is a percentage of mMaxZoom.
		mSeekBar.setMax(MAX_SEEKBAR);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 通过设置该标志，表示一直由durfaceFlinger控制Surface的内容更新
		mSurfaceView.setOnTouchListener(new mSurfaceViewTouch());//设置监听器用于手势点击时的操作
		mFocusImage.setVisibility(View.INVISIBLE);//隐藏但仍占用屏幕空间
		//解释如下：
		//VISIBLE这个常量值为0，不解释，INVISIBLE为4，GONE为8
		//VISIBLE时：在界面上是可见的，占用屏幕空间
		//INVISIBLE时：在界面上是不可见的，但是占用屏幕空间
		//GONE时：在界面上是不可见的，不占用屏幕空间

	}

	/**
	 * Handles touch focus and pinch zoom on the preview. It always returns true so the whole
	 * gesture, including move and pointer events, keeps being delivered here.
	 */
	class mSurfaceViewTouch implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Focus is requested on every event of the gesture, not only on the first touch; the
			// focus frame is drawn only while the back camera is active.
			if (mTouchAF) {
				mFlagCaptureOrFocus = true;
				//自动对焦
				CameraManager.focusOnTouch(event, TakePhotoActivity.this);
				if (!mFlagCameraId) {
					mFocusImage.setSize((int) event.getX(), (int) event.getY());
					//后置摄像头时在点击位置显示对焦框
					mFocusImage.setVisibility(View.VISIBLE);
				}
			}
			//坐标位置
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				//起始点 
				mStartPoint.set(event.getX(), event.getY());
				//标记 记录当前模式
				mMode = DRAG;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				//标记 记录当前模式
				mMode = NONE;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50.
				mOldDistance = (float) Math.sqrt((event.getX(0) - event.getX(1))
						* (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1))
						* (event.getY(0) - event.getY(1)));
				// Pointers closer than 10 pixels do not start a zoom, and the mode stays DRAG.
				if (mOldDistance > 10f) {

					mMidPoint.set(
							(event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					mMode = ZOOM;
				}

				break;
			case MotionEvent.ACTION_MOVE:

				if (mMode == ZOOM) {
					float newDistance = (float) Math.sqrt((event.getX(0) - event.getX(1))
							* (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1))
							* (event.getY(0) - event.getY(1)));

					if (newDistance > 10f) {
						// Each move beyond the fixed baseline steps 5 positions, so a long pinch
						// steps once per move event. E.g. position 95 with mMaxZoom 30 asks for
						// 100*30/100 = 30; if setBigZoomByTouch refuses, the position is pinned at
						// 100.
						if (newDistance > mOldDistance) {
							int zoomValue = (mProgrressNumber + 5) * mMaxZoom / MAX_SEEKBAR;
							if (CameraManager.setBigZoomByTouch(mMaxZoom, zoomValue)) {
								mProgrressNumber = mProgrressNumber + 5;
								mSeekBar.setProgress(mProgrressNumber);
							} else {
								mProgrressNumber = MAX_SEEKBAR;
								mSeekBar.setProgress(mProgrressNumber);
							}

						} else {
							// Zooming out during recording goes through the recorder-specific
							// CameraManager call; when the call refuses, the stored position is
							// reset instead of stepped.
							int zoomValue = (mProgrressNumber - 5) * mMaxZoom / MAX_SEEKBAR;
							if (!mFlagRecording) {
								if (CameraManager.setSmallZoomByTouch(zoomValue)) {
									mProgrressNumber = mProgrressNumber - 5;
									mSeekBar.setProgress(mProgrressNumber);
								} else {
									mProgrressNumber = 0;
									mSeekBar.setProgress(mProgrressNumber);
								}
							} else {
								if (CameraManager.setSmallZoomMediaRecorder(zoomValue)) {
									mProgrressNumber = mProgrressNumber - 5;
									mSeekBar.setProgress(mProgrressNumber);
								} else {
									mProgrressNumber = 5;
									mSeekBar.setProgress(0);
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * 初始化动画效果
	 */
	private void initAnimation() {
		// The thumbnail slides down from one full height of its own above its place (Y from -1.0
		// to 0 relative to itself) over 500 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The focus frame is hidden after every focus result, whether it succeeded or not and
		// whichever flag set it.
		if (success) {
			if (!mFlagCaptureOrFocus) {
				mFocusImage.setVisibility(View.INVISIBLE);
			} else {
				mFocusImage.setVisibility(View.INVISIBLE);
			}
		} else {
			mFocusImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 当前点击缩小按钮
		case R.id.btn_small_zoom:
			// 计算出拖动条改变后的缩放值
			int nowSmallZoom = (mProgrressNumber - (MAX_SEEKBAR / 20))
					* mMaxZoom / MAX_SEEKBAR;
			if (!mFlagRecording) {
				if (CameraManager.setSmallZoom(nowSmallZoom)) {
					mProgrressNumber = mProgrressNumber - (MAX_SEEKBAR / 20);
					mSeekBar.setProgress(mProgrressNumber);
				} else {
					mProgrressNumber = 0;
					mSeekBar.setProgress(mProgrressNumber);
				}
			} else {
				if (CameraManager.setSmallZoomMediaRecorder(nowSmallZoom)) {
					mProgrressNumber = mProgrressNumber - (MAX_SEEKBAR / 20);
					mSeekBar.setProgress(mProgrressNumber);
				} else {
					mProgrressNumber = (MAX_SEEKBAR / 20);
					mSeekBar.setProgress(0);
				}
			}
			break;
			
		// 当前点击放大按钮
		case R.id.btn_big_zoom:
			int nowBigZoom = (mProgrressNumber + (MAX_SEEKBAR / 20))
					* mMaxZoom / MAX_SEEKBAR;
			// If setBigZoom refuses, the position is pinned at the seek bar maximum rather than
			// stepped.
			if (CameraManager.setBigZoom(mMaxZoom, nowBigZoom)) {
				mProgrressNumber = mProgrressNumber + (MAX_SEEKBAR / 20);
				mSeekBar.setProgress(mProgrressNumber);
			} else {
				mProgrressNumber = MAX_SEEKBAR;
				mSeekBar.setProgress(mProgrressNumber);
			}
			break;
			
		// 当前点击超级眼按钮
		case R.id.btn_logo:
			intent = new Intent(this, SupereyesActivity.class);
			startActivity(intent);
			break;
			
		// 当前点击在线播放按钮
		case R.id.btn_wifi:
			// Acts only while judgeWifi reports the expected network. The same settings go into
			// two preference files before the Video screen opens.
			if (mFlagWifi) {
				SharedPreferences framesharedata = this.getSharedPreferences(
						"MLGNoconfig", Context.MODE_PRIVATE);
				SharedPreferences.Editor noConfigEditor = framesharedata.edit();
				noConfigEditor.putInt("No", 10000);
				noConfigEditor.putString("netip", "192.168.1.1");
				noConfigEditor.putInt("videotype", 0);
				noConfigEditor.putInt("formattype", 0);
				noConfigEditor.putInt("languagetype", 0);
				noConfigEditor.commit();
		
				SharedPreferences localsharedata = this.getSharedPreferences(
						"MNetconfig", Context.MODE_PRIVATE);
				SharedPreferences.Editor netConfigEditor = localsharedata.edit();
				netConfigEditor.putInt("No", 10000);
				netConfigEditor.putString("netip", "192.168.1.1");
				netConfigEditor.putInt("videotype", 0);
				netConfigEditor.putInt("formattype", 0);
				netConfigEditor.putInt("languagetype", 0);
				netConfigEditor.commit();
		
				int currentNo = 10000;
				String currentip = "192.168.1.1";
				int currenvideo = 0;
		
				Intent localIntent = new Intent();
				localIntent.setClass(this, Video.class);
				// The bundle carries stream type, address, port, channel values and a 1280x720
				// size to the Video activity.
				Bundle localBundle = new Bundle();
				localBundle.putInt("type", 1);
				localBundle.putString("IP", currentip);
				localBundle.putString("PORT", "40003");
				localBundle.putInt("CHANNELS", currenvideo);
				localBundle.putInt("CHANNEL", currentNo);
				localBundle.putInt("width", 1280);
				localBundle.putInt("high", 720);
				//保存的路径
				String path = Utils.getPhotosPath(this);
				File folder = new File(path);
				// The photo folder is created if needed before its path is handed over as the save
				// location.
				if (!folder.exists()) {
					folder.mkdirs();
				}
				localBundle.putString("file", path);
				localIntent.putExtras(localBundle);
				startActivity(localIntent);
			}
			break;
			
		// 当前点击闪光灯按钮，切换闪光灯
		case R.id.btn_flash:
			mFlagFlash = !mFlagFlash;
			CameraManager.setFlash(mFlagFlash, mFlagCameraId);
			break;
			
		// 当前点击自动对焦按钮，切换是否自动对焦
		case R.id.btn_af:
			mFlagCaptureOrFocus = true;
			mTouchAF = !mTouchAF;
			break;
			
		// 当前点击单色按钮，切换单色模式
		case R.id.btn_color_change:
			mFlagColorChange = !mFlagColorChange;
			CameraManager.setColorChange(mFlagColorChange);
			break;
			
		// 当前点击双摄像头按钮，切换摄像头
		case R.id.btn_camera_id:
			// The current toggles are saved before the camera is reopened.
			SharedPreferencesUtils.saveFlash(this, mFlagFlash);
			SharedPreferencesUtils.saveColor(this, mFlagColorChange);
			SharedPreferencesUtils.saveDuijiao(this, mTouchAF);
			
			// startNewCamera receives the pre-switch value (true opens the default camera);
			// setFlash, after the flip, acts for the camera now open.
			if (mFlagCameraId) {
				// 当前使用的是前置摄像头
				showUIForBackCamera();
			} else {
				// 当前使用的是后置摄像头
				hideUIForFrontCamera();
			}
			CameraManager.startNewCamera(mHolder, mFlagCameraId);
			mFlagCameraId = !mFlagCameraId;
			CameraManager.setFlash(mFlagFlash, mFlagCameraId);
			CameraManager.setColorChange(mFlagColorChange);
			break;
			
		// 当前点击拍照按钮，拍摄照片	
		case R.id.btn_capture:
			// Marks the coming focus as capture-driven rather than touch-driven.
			mFlagCaptureOrFocus = false;
			// The button stays disabled until the handler receives NEWEST_PHOTO or PHOTO_FAILED,
			// so a second shot cannot start while one is being saved.
			mBtnTakeCamera.setEnabled(false); // 设置拍照按钮不可点击
			// The picture size is set for whichever camera is open right before each shot.
			CameraManager.setPhotoSize(mFlagCameraId);
			CameraManager.takePhoto(shutterCallback,mJpegCallback, mFlagCameraId);
			break;
		
		case R.id.btn_pictures:
			// The gallery opens only when not recording and at least one saved file exists.
			if (!mFlagRecording && Utils.getAllFilesNumber(TakePhotoActivity.this) != 0) {
				intent = new Intent(this, ShowPictureActivity.class);
				startActivity(intent);
			}
			break;
			
		// 当前点击录像按钮，开始录像 
		case R.id.btn_vedio:
			if (mFlagRecording) {
				// 结束录像，释放资源，修改相关按钮的显示
				CameraManager.stopMediaRecorder();
				CameraManager.releaseMediaRecorder();
				ShowFinishMediaRecorderToast();
				showUIAfterMediaRecorder();
				
				mFlagRecording = !mFlagRecording;
				//设置显示上一张图片的效果
				Utils.setLastBitmap(mContext, mLastImage, mLastImageVedio,mShowAction);
			} else {
				// If preparation fails, the recorder is released and the recording flag stays
				// false, so the next click tries again.
				if (CameraManager.prepareVideoRecorder(mHolder, this)) {
					CameraManager.startMediaRecorder();
					hideUIForMediaRecorder();
					
					mFlagRecording = !mFlagRecording;
				} else {
					// 释放资源
					CameraManager.releaseMediaRecorder();
					Utils.setLastBitmap(mContext, mLastImage, mLastImageVedio,mShowAction);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// Refreshes the thumbnail whenever the activity returns from a stopped state, so files
		// added or removed elsewhere show.
		Utils.setLastBitmap(mContext, mLastImage, mLastImageVedio,mShowAction);
		super.onRestart();
	}
	
	/**
	 * SurfaceChanged()：当surface发生改变的时候该函数会被调用。
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		mFlagFlash = sp.getBoolean("flash", true);
		mFlagColorChange = sp.getBoolean("color", false);
		mTouchAF = sp.getBoolean("duijiao", false);
		CameraManager.setFlash(mFlagFlash, mFlagCameraId);
		CameraManager.setColorChange(mFlagColorChange);
		mMaxZoom = CameraManager.getMaxZoom();
		CameraManager.startPreview();
		Utils.setLastBitmap(mContext, mLastImage, mLastImageVedio,mShowAction);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		SharedPreferences info = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The saved camera choice decides which camera opens. The front camera is taken as the
		// highest index, cameraCount - 1, and null lets CameraManager pick its default.
		mFlagCameraId = info.getBoolean("shexiangtou", false);
		
		if (mFlagCameraId) {
			int cameraCount = Camera.getNumberOfCameras();
			CameraManager.createCamera(mHolder, (cameraCount - 1));
			hideUIForFrontCamera();
		} else {
			CameraManager.createCamera(mHolder, null);
		}
		CameraManager.setPreviewSetting(mHolder);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// All four settings, including the camera choice read in surfaceCreated, are saved before
		// the camera is released.
		SharedPreferencesUtils.saveFlash(mContext, mFlagFlash);
		SharedPreferencesUtils.saveColor(mContext, mFlagColorChange);
		SharedPreferencesUtils.saveDuijiao(mContext, mTouchAF);
		SharedPreferencesUtils.saveSheXiangTou(mContext, mFlagCameraId);
		CameraManager.destroyCamera();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back is consumed but ignored while recording; the repeat-count check stops a held key
		// from acting more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!mFlagRecording) {
				finish();
			}
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further Wi-Fi checks from being posted after the activity is
		// gone; the shutter player is released if it was ever created.
		mTimer.cancel();
		if (mShootSound != null)
			mShootSound.release();
	}
	
	/**
	 * Restores the video, flash and autofocus buttons that hideUIForFrontCamera hides.
	 */
	private void showUIForBackCamera() {
		mBtnVideo.setVisibility(View.VISIBLE);
		mBtnFlash.setVisibility(View.VISIBLE);
		mBtnAF.setVisibility(View.VISIBLE);
	}
	
	/**
	 * While the front camera is active, the video, flash and autofocus buttons are hidden but keep
	 * their space.
	 */
	private void hideUIForFrontCamera() {
		mBtnVideo.setVisibility(View.INVISIBLE);
		mBtnFlash.setVisibility(View.INVISIBLE);
		mBtnAF.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * While recording, the logo, capture, gallery and camera-switch buttons are hidden;
	 * showUIAfterMediaRecorder restores them.
	 */
	private void hideUIForMediaRecorder() {
		mBtnLogo.setVisibility(View.INVISIBLE);
		mBtnTakeCamera.setVisibility(View.INVISIBLE);
		mBtnPictures.setVisibility(View.INVISIBLE);
		mBtnCameraId.setVisibility(View.INVISIBLE);
	}
	
	
	private void showUIAfterMediaRecorder() {
		mBtnLogo.setVisibility(View.VISIBLE);
		mBtnTakeCamera.setVisibility(View.VISIBLE);
		mBtnPictures.setVisibility(View.VISIBLE);
		mBtnCameraId.setVisibility(View.VISIBLE);
	}
	
	private void ShowFinishMediaRecorderToast() {
		// Short toast shown after a recording is stopped.
		Toast.makeText(this, "保存在SD卡的supereyes文件夹中", Toast.LENGTH_SHORT).show();
	}
}
