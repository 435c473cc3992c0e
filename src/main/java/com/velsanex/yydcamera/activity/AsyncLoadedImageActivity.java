/*
 * Shows a portrait grid of the pictures and videos returned by
 * Utils.getAllPicturesImageLoaderPath. Picture cells load through the shared ImageLoader, and
 * tapping a cell opens the file in an outside viewer. The list mList is shared by the adapter, the
 * click listener and the broadcast receiver. Each of them replaces it with a fresh listing and
 * then notifies the adapter. The reload happens in onRestart, when a tapped file no longer exists,
 * and when a com.example.changepic broadcast reaches the receiver registered from onCreate until
 * onDestroy.
 */
package com.velsanex.yydcamera.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.utils.Utils;

import java.io.File;
import java.util.List;

public class AsyncLoadedImageActivity extends Activity{
	
	private List<String> mList;
	private GridView mSdcardGridView;
	private FileAdapter mFileAdapter;
	private DisplayImageOptions mOptions;
	private ChangePicReceiver mChangePicReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.show);		

		// The list is loaded before the adapter is attached because getCount reads mList.
		mList=Utils.getAllPicturesImageLoaderPath(this);

		initUIAndListener();
		
		/*生成广播处理*/     
        IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.example.changepic");
        
        //实例化BroadcastReceiver子类 &  IntentFilter  
        mChangePicReceiver = new ChangePicReceiver();
         //注册广播  
        registerReceiver(mChangePicReceiver, intentFilter);  
	}	
	
	private void initUIAndListener()
	{
		mSdcardGridView=findViewById(R.id.sdcard);
		mSdcardGridView.setOnItemClickListener(new fileListener());
		mFileAdapter=new FileAdapter();
		mSdcardGridView.setAdapter(mFileAdapter);
		
		initImageLoader();
	}
	
	private void initImageLoader()
	{
		// Every picture cell uses these options: empty_photo stands in while loading, for an empty
		// URI and on failure, and RGB_565 stores two bytes per pixel instead of four, halving
		// memory for the thumbnails cached in memory.
		mOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.empty_photo)
		.showImageOnFail(R.drawable.empty_photo)
		.showStubImage(R.drawable.empty_photo)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with registerReceiver in onCreate, so no broadcast reaches this activity after it
		// is destroyed.
		unregisterReceiver(mChangePicReceiver);  
	}

	/**
	 * Reloads the picture list shown in the grid.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		mList.clear();
		mList=Utils.getAllPicturesImageLoaderPath(this);
		mFileAdapter.notifyDataSetChanged();
	}
	
	class FileAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Two kinds of cell, picture (0) and video (1), so a recycled cell is reused for its own kind.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A path that is neither JPEG nor MP4 counts as type 1, matching getView, which gives
			// such paths the video layout too.
			return Utils.checkJpegOrMp4(mList.get(position)) == Utils.JPEG ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A layout is inflated only for a new cell; a recycled convertView already has the
			// right layout because getItemViewType keeps the two kinds apart.
			if(convertView == null){
				vh = new ViewHolder();
				if(Utils.checkJpegOrMp4(mList.get(position)) == Utils.JPEG){
					convertView = getLayoutInflater().inflate(R.layout.item_grid,null);
				}
				else if(Utils.checkJpegOrMp4(mList.get(position)) == Utils.MP4){
					convertView = getLayoutInflater().inflate(R.layout.item_grid_vedio,null);
				}
				else{
					convertView = getLayoutInflater().inflate(R.layout.item_grid_vedio,null);
				}
				
				vh.imageView = convertView.findViewById(R.id.item_gv);
		
				convertView.setTag(vh);
			}
			else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			// Only pictures are loaded; video cells keep whatever item_grid_vedio shows by itself.
			if(Utils.checkJpegOrMp4(mList.get(position)) == Utils.JPEG)
			{
				ImageLoader.getInstance().displayImage(mList.get(position), vh.imageView, mOptions);
			}
			
			return convertView;
		}
	}
	
	class fileListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(Utils.checkJpegOrMp4(mList.get(position)) == Utils.JPEG){
				Intent intent=new Intent(Intent.ACTION_VIEW);
	
				File file=new File(mList.get(position).substring(7, mList.get(position).length()));
					// A file gone since the last listing is not opened; the grid is reloaded
					// instead so its cell disappears.
					if(!file.exists()){
						mList.clear();
						mList=Utils.getAllPicturesImageLoaderPath(AsyncLoadedImageActivity.this);
						mFileAdapter.notifyDataSetChanged();
					}
					else{
						intent.setDataAndType(Uri.fromFile(file), "image/*");
						startActivity(intent);
					}
			}
			else if(Utils.checkJpegOrMp4(mList.get(position)) == Utils.MP4)
			{
				Intent intent=new Intent(Intent.ACTION_VIEW);
	
				File file=new File(mList.get(position).substring(7, mList.get(position).length()));
					if(!file.exists()){
						mList.clear();
						mList=Utils.getAllPicturesImageLoaderPath(AsyncLoadedImageActivity.this);
						mFileAdapter.notifyDataSetChanged();
					}
					else{
						// Same as the picture branch but with a video MIME type, so a video player
						// is offered.
						intent.setDataAndType(Uri.fromFile(file), "video/mp4");
						startActivity(intent);
					}
			}
			
		}
	}
	
	class ViewHolder {
		ImageView imageView;
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch the adapter
	 * directly.
	 */
	class ChangePicReceiver extends BroadcastReceiver{  
		  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	mList.clear();
	    	mList = Utils.getAllPicturesImageLoaderPath(AsyncLoadedImageActivity.this);
	    	mFileAdapter.notifyDataSetChanged();
	    } 
	} 
}
