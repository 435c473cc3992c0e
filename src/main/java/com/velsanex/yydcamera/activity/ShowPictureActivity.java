/*
 * Shows pictures and videos full screen in a ViewPager, with a thumbnail Gallery and a menu bar
 * for sending or deleting the current item. Both adapters read the same mPathsList, loaded from
 * Utils.getAllPicturesPath; after a delete it is refilled in place and both adapters are notified.
 * Picture pages are MyImageView and video pages VedioLayout, and each receives this activity as
 * its ShowViewPagerMenu, whose toShow, toHidden and shouldHidden slide the menu and gallery in or
 * out. Pictures load through the shared ImageLoader, while video pages and thumbnails show a
 * first-frame bitmap.
 */
package com.velsanex.yydcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.velsanex.yydcamera.R;
import com.velsanex.yydcamera.ShowViewPagerMenu;
import com.velsanex.yydcamera.ui.MyImageView;
import com.velsanex.yydcamera.ui.VedioLayout;
import com.velsanex.yydcamera.utils.Utils;

import java.io.File;
import java.util.List;

public class ShowPictureActivity extends Activity implements ShowViewPagerMenu,View.OnClickListener{

	private ViewPager viewPager;
	private Gallery mGallery;
	private ViewPagerAdapter mViewPagerAdapter;
	private GalleryAdapter mGalleryAdapter;
	private RelativeLayout mLayoutMenu;
	private ImageView mImageSend;
	private ImageView mImageDelete;
	private TranslateAnimation mMenuShowAction;
	private TranslateAnimation mGalleryShowAction;
	private TranslateAnimation mMenuHideAction;
	private TranslateAnimation mGalleryHideAction;
	private List<String> mPathsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.showpicture_viewpager_activity);

		initUIAndListener();
		initAnimation();
	}
	
	private void initUIAndListener()
	{
		mLayoutMenu = findViewById(R.id.layout_menu);
		mImageSend = findViewById(R.id.img_menu_send);
		mImageSend.setOnClickListener(this);
		mImageDelete = findViewById(R.id.img_menu_delete);
		mImageDelete.setOnClickListener(this);
		
		mPathsList = Utils.getAllPicturesPath(this);
		// The image_position extra picks the first page. When it is absent (-1), the last item is
		// shown: for example, 6 paths give index 5. With an empty list it stays -1.
		int imagePosition = getIntent().getIntExtra("image_position", -1);
		if(imagePosition == -1 && mPathsList.size() >= 1)
		{
			imagePosition = mPathsList.size()-1;
		}
		
		viewPager = findViewById(R.id.pager_kind_two);
		mViewPagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(mViewPagerAdapter);
		// Pager and gallery start on the same index; toShow later resyncs the gallery from the
		// pager.
		viewPager.setCurrentItem(imagePosition);
		
		mGallery = findViewById(R.id.gallery_small_photos);
		mGalleryAdapter = new GalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setSelection(imagePosition);
		mGallery.setOnItemClickListener(new GalleryItemClickListener());
	}
	
	private void initAnimation()
	{
		// Arguments are fromX, toX, fromY and toY as fractions of the view's own size. The menu
		// slides down from one height above its place, and the gallery slides up from one height
		// below. The two hide actions run the reverse paths, each over 500 ms.
		mMenuShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mMenuShowAction.setDuration(500);
		
		mGalleryShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mGalleryShowAction.setDuration(500);
		
		mMenuHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mMenuHideAction.setDuration(500);
		
		mGalleryHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mGalleryHideAction.setDuration(500);
	}
	
	@Override
	public void toShow() {
		mGallery.setSelection(viewPager.getCurrentItem());
		mLayoutMenu.startAnimation(mMenuShowAction);
		mGallery.startAnimation(mGalleryShowAction);
		// Visibility is set after starting the animation; the animation only moves the drawing, so
		// the state left once it ends comes from setVisibility.
		mLayoutMenu.setVisibility(View.VISIBLE);
		mGallery.setVisibility(View.VISIBLE);
	}

	@Override
	public void toHidden() {
		mLayoutMenu.startAnimation(mMenuHideAction);
		mGallery.startAnimation(mGalleryHideAction);
		mLayoutMenu.setVisibility(View.INVISIBLE);
		mGallery.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void shouldHidden() {
		// Hides both bars at once with no animation.
		mLayoutMenu.setVisibility(View.INVISIBLE);
		mGallery.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_menu_send:
		{

			int now_id=viewPager.getCurrentItem();

			// The path comes from a fresh listing at the pager's index rather than from
			// mPathsList.
			String path=Utils.getAllPicturesPath(this).get(now_id);
			shareMsg("发送", "发送", "发送", path );

		}
			break;

		case R.id.img_menu_delete:
		{
			int now_id=viewPager.getCurrentItem();

			// The file to delete is the one the pager shows, from the time-ordered mPathsList.
			String path=Utils.getPhotosPath(this);

			File file=new File(path);
			// The directory is listed before the delete, so files.length still counts the removed
			// item. The cases below compare now_id with that count, taking the folder to hold the
			// same entries in the same order as mPathsList.
			File[] files=file.listFiles();
			new File(mPathsList.get(now_id)).delete();
			
			if(files.length == 0){

			}
			else{
				// Deleting the last of several, for example index 4 of 5 files, steps back to
				// index 3. Deleting the only file shows a toast and finishes. Any other index
				// stays put and, after the refresh, shows the item that followed the deleted one.
				if(now_id == files.length-1 && files.length>=2){

					viewPager.setCurrentItem(now_id-1);
					mGallery.setSelection(now_id-1);
				}
				else if(now_id ==files.length-1 && files.length<2){
					
					Toast.makeText(ShowPictureActivity.this, "没有了", Toast.LENGTH_SHORT).show();
					finish();
				}
				else if(now_id != files.length-1 && files.length>=2){

					viewPager.setCurrentItem(now_id);
					mGallery.setSelection(now_id);
				}
				// The list is refilled in place, not replaced, since both adapters read this same
				// mPathsList object.
				mPathsList.clear();
				mPathsList.addAll(Utils.getAllPicturesPath(ShowPictureActivity.this));
				mViewPagerAdapter.notifyDataSetChanged();
				mGalleryAdapter.notifyDataSetChanged();
			}
		}
			break;
		default:
			break;
		}
	}
	
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With no image, the share carries only the subject and text as plain text.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); 
			// 纯文本
		} else {
			File f = new File(imgPath);
			// Only an existing regular file is attached, as EXTRA_STREAM, typed by its JPEG or MP4
			// kind.
			if (f != null && f.exists() && f.isFile()) {
				if(Utils.checkJpegOrMp4(imgPath) == Utils.JPEG){
					intent.setType("image/jpg");
				}
				else if(Utils.checkJpegOrMp4(imgPath) == Utils.MP4){
					intent.setType("video/mp4");
				}
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both caches belong to the ImageLoader singleton, so this also empties what other
		// screens, such as the grid, had cached.
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();

	}
	
	/**
	 * Hides each target view while its picture loads and shows it on completion; after a failure
	 * or cancel the view stays hidden.
	 */
	private ImageLoadingListener listener=new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			view.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			view.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}; 
	
	class ViewPagerAdapter extends PagerAdapter
	{
		private int mChildCount=0; // 剩余需要返回POSITION_NONE的页面数

		@Override
		public void notifyDataSetChanged() {
			// 重写这个方法，使删除图片后所有页面都重新创建，而不只是中间的页面
			mChildCount=getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// After notifyDataSetChanged with, say, 4 pages, the next 4 calls return
			// POSITION_NONE, so the pager destroys and re-creates those pages. Later calls fall
			// back to the default, which leaves pages unchanged.
			if (mChildCount > 0) {	
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view;
			String imagePath = mPathsList.get(position);
			if(Utils.checkJpegOrMp4(imagePath) == Utils.JPEG){
				view = LayoutInflater.from(ShowPictureActivity.this).inflate(R.layout.zoom_imageview, null);
				((MyImageView)view).setmShowViewPagerMenu(ShowPictureActivity.this);
				
				MyImageView zoomImageView=view.findViewById(R.id.img_myimageview);
				ImageLoader.getInstance().displayImage("file://"+mPathsList.get(position), zoomImageView, listener);
			}
			else if(Utils.checkJpegOrMp4(imagePath) == Utils.MP4){
				view = LayoutInflater.from(ShowPictureActivity.this).inflate(R.layout.vedio_layout, null);
				view.setTag(imagePath);
				// The first frame is decoded on the main thread each time a video page is created;
				// it may come back null, leaving the image empty.
				Bitmap firstFrameBitmap = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
				ImageView firstFrameImage = view.findViewById(R.id.img_vedio_first_frame);
				firstFrameImage.setImageBitmap(firstFrameBitmap);
				((VedioLayout)view).setmShowViewPagerMenu(ShowPictureActivity.this);
			}
			else{
				// Unlike the other two kinds, this placeholder page is not given the
				// ShowViewPagerMenu callback.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo);
				view = LayoutInflater.from(ShowPictureActivity.this).inflate(R.layout.zoom_imageview, null);				
				MyImageView zoomImageView =view.findViewById(R.id.img_myimageview);
				zoomImageView.setImageBitmap(bitmap);
			}
			// The page view itself is the key returned to the pager, which isViewFromObject and
			// destroyItem rely on.
			container.addView(view);
			
			return view;
		}

		@Override
		public int getCount() {
			
			return mPathsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view==object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			container.removeView((View) object);
		}	
	}
	
	class GalleryAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return mPathsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPathsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				// One layout serves every kind; the vedio overlay is made visible only for videos.
				convertView = getLayoutInflater().inflate(R.layout.item_gerray, null);
			
				vh.image = convertView.findViewById(R.id.item_gellary);
				vh.vedio = convertView.findViewById(R.id.item_vedio);
				
				convertView.setTag(vh);
			}
			else{
				vh = (ViewHolder)convertView.getTag();
			}
			// The holder is recycled, so every branch sets the play-icon visibility. A picture still
			// loading into it is cancelled, and the view the loader hid is shown again.
			ImageLoader.getInstance().cancelDisplayTask(vh.image);
			vh.image.setVisibility(View.VISIBLE);
			if(Utils.checkJpegOrMp4(mPathsList.get(position)) == Utils.JPEG){
				ImageLoader.getInstance().displayImage("file://"+mPathsList.get(position), vh.image, listener);
				vh.vedio.setVisibility(View.INVISIBLE);
			}
			else if(Utils.checkJpegOrMp4(mPathsList.get(position)) == Utils.MP4)
			{
				vh.vedio.setVisibility(View.VISIBLE);
				vh.vedio.setImageResource(R.drawable.bg_vedio_play);
				// Thumbnail generation runs synchronously on each bind of a video cell.
				Bitmap firstFrameBitmap = ThumbnailUtils.createVideoThumbnail(mPathsList.get(position), MediaStore.Video.Thumbnails.MINI_KIND);
				vh.image.setImageBitmap(firstFrameBitmap);
			}
			else{
				vh.image.setImageResource(R.drawable.empty_photo);
				vh.vedio.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	class GalleryItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			viewPager.setCurrentItem(position);
		}
		
	}	
	
	class ViewHolder {
		ImageView image;
		ImageView vedio;
	}
}
