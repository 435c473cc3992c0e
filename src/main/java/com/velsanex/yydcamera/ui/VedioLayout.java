/*
 * Shows one row of a video list. Tapping the row's image opens the file whose path is stored in
 * the view's tag, using any app that handles ACTION_VIEW for video/mp4, or shows a toast if the
 * file is gone. Tapping anywhere else on the row alternately shows and hides a menu supplied
 * through setmShowViewPagerMenu.
 */
package com.velsanex.yydcamera.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.ShowViewPagerMenu;

import java.io.File;

/**
 * 
 * 类名称：VedioLayout
 * 类描述：自定义布局 视频列表
 *
 */
public class VedioLayout extends RelativeLayout implements View.OnClickListener {

	private Context mContext;
	/**
	 * Records whether the last row tap showed the menu, so the next tap hides it; each row keeps
	 * its own flag.
	 */
	private boolean mFlagShowOrNot = false;
	private ShowViewPagerMenu mShowViewPagerMenu;
	
	public VedioLayout(Context context) {
		super(context);
		mContext = context;
	}
	public VedioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public VedioLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
	}
	public void setmShowViewPagerMenu(ShowViewPagerMenu mShowViewPagerMenu) {
		this.mShowViewPagerMenu = mShowViewPagerMenu;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ImageView image = findViewById(R.id.img_vedio_imageview);
		image.setOnClickListener(this);
		// The image and the layout both report to onClick; the image's id picks the play branch,
		// and every other view falls to default.
		setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.img_vedio_imageview:
			// The tag must already hold the full file path as a String when the image is tapped.
			String path = (String) getTag();
			
			//用特定的action去调用设备的图播工具进行视频播放。
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			File file = new File(path);
				if(file.exists())
				{
					intent.setDataAndType(Uri.fromFile(file), "video/mp4");
					mContext.startActivity(intent);
				}
				else {
					Toast.makeText(mContext, "视频不存在!", Toast.LENGTH_SHORT).show();
				}
		
			break;

		default:

			// The menu must be set through setmShowViewPagerMenu before the first tap on the row.
			if (mFlagShowOrNot == false) {
				mShowViewPagerMenu.toShow();
				mFlagShowOrNot = true;
			} else {
				mShowViewPagerMenu.toHidden();
				mFlagShowOrNot = false;
			}
			break;
		}
	}

}
