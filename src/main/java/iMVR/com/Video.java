package iMVR.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.velsanex.yydcamera.R;

/**
 * Shows the camera's H.264 stream (type 1) or a recorded .h264 file (type 0) in VideoView, with
 * snapshot, record and return buttons.
 */
public class Video extends Activity {

	/**
	 * Set to 1 by the capture button; VideoView saves the next drawn frame to MYCAPFile.
	 */
	static int MYCAP = 0;
	static String MYCAPFile;

	private VideoView mVideoView;
	private Button mButtonCapture;
	private Button mButtonRec;
	private Button mButtonReturn;
	private ImageView mAlarm;
	private ImageView mMyImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video);

		mVideoView = findViewById(R.id.videoview);
		mButtonCapture = findViewById(R.id.videoCapture);
		mButtonRec = findViewById(R.id.videoRec);
		mButtonReturn = findViewById(R.id.videoReturn);
		mAlarm = findViewById(R.id.alarm);
		mMyImage = findViewById(R.id.videoMyImage);

		mButtonCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MYCAP = 1;
			}
		});
		mButtonRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mVideoView.bRecord = !mVideoView.bRecord;
			}
		});
		mButtonReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Bundle extras = getIntent().getExtras();
		SharedPreferences sharedPrefs = getSharedPreferences("MNetconfig", Context.MODE_PRIVATE);
		int formattype = sharedPrefs.getInt("formattype", 0);
		String file = extras.getString("file");
		mVideoView.SaveScreenSize(extras.getInt("width"), extras.getInt("high"), file);
		mVideoView.CommonInit(extras.getInt("CHANNELS"), formattype, this);
		// The user number names the snapshot folder, in playback as in live view.
		mVideoView.usrid = extras.getInt("CHANNEL");
		if (extras.getInt("type") == 0) {
			mVideoView.FileVideo(file);
		} else {
			mVideoView.NetVideo(extras.getString("IP"), extras.getString("PORT"),
					extras.getInt("CHANNEL"));
		}
	}

	public void setalarmstatus(int status) {
		if (status == 1) {
			mAlarm.setVisibility(View.VISIBLE);
		} else if (status == 0) {
			mAlarm.setVisibility(View.INVISIBLE);
		}
	}

	public void readytoshow(int show) {
		mMyImage.setImageBitmap(BitmapFactory.decodeFile(MYCAPFile));
		mMyImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles full-screen scale: the buttons hide while the picture fills the screen.
	 */
	public void NowScale() {
		mVideoView.isScale = !mVideoView.isScale;
		int visibility = mVideoView.isScale ? View.GONE : View.VISIBLE;
		mButtonCapture.setVisibility(visibility);
		mButtonRec.setVisibility(visibility);
		mButtonReturn.setVisibility(visibility);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the stream thread's read loop.
		mVideoView.mflag = false;
	}
}
