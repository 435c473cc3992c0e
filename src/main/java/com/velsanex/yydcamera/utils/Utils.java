/*
 * Finds the photos and videos saved in one app folder, sorts them by the time stamp in their file
 * names, and shows the newest one as a thumbnail. The folder is "supereyes" on external storage
 * when it is mounted, otherwise under the app's private files directory. getPhotosPath and
 * getVediosPath build the same path and create the folder. The listing methods keep only names
 * that end in .jpg or .mp4, in any case, as checkJpegOrMp4 decides, and sort them with Compare.
 * Every kept name must therefore carry a 14-digit stamp before its extension, such as the one
 * getTime4Phtoto makes.
 */
package com.velsanex.yydcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.velsanex.yydcamera.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 
 * 类名称：Utils 类描述：封装各种工具
 * 
 */
public class Utils {
	// 文件的各种类型

	public static final int UNKNOWN = 0;

	/**
	 * JPEG and MP4 are the only non-zero kinds that checkJpegOrMp4 returns.
	 */
	public static final int JPEG = 1;

	public static final int MP4 = 2;

	// 采用时间戳 获得图片的名称

	public static String getTime4Phtoto() {
		// Gives a 14-digit local time stamp (24-hour clock) at one-second resolution. Two calls
		// within the same second return the same string.
		DateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");

		return format1.format(new Date());
	}

	/**
	 * 
	 * 方法描述：获得照片的保存路径，并将其返回
	 */
	public static String getPhotosPath(Context context) {
		// Both branches create the directory and end the path with a separator.
		String path;
		// 判断是否有SD卡

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 获取sd卡的路径
			path = Environment.getExternalStorageDirectory() + File.separator
					+ "supereyes" + File.separator;
			File file = new File(path);
			// 判断是否存在该目录
			if (!file.exists()) {
				// mkdirs also creates any missing parent folders.
				file.mkdirs();
			}
		} else {
			// 内置存储的私有目录 /data/data/packageName/files/
			path = context.getFilesDir().getAbsolutePath() + File.separator
					+ "supereyes" + File.separator;
			// This runs even when the folder already exists; mkdirs then returns false and changes
			// nothing.
			new File(path).mkdirs();
		}

		return path;
	}

	/**
	 * 
	 * 方法描述：获得视频的保存路径，并将其返回
	 */
	public static String getVediosPath(Context context) {
		String path;
		// 判断是否有SD卡

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			//获取sd卡的路径
			path = Environment.getExternalStorageDirectory() + File.separator + "supereyes" + File.separator;
			File file = new File(path);
			//判断是否存在该目录
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			//内置存储的私有目录 /data/data/packageName/files/
			path = context.getFilesDir().getAbsolutePath() + File.separator + "supereyes" + File.separator;
			new File(path).mkdirs();
		}	

		return path;
	}

	/**
	 * 
	 * 方法描述：把照片/视频按照时间由小到大进行排列， 同时根据最新文件的类型（JPEG,MP4）,设置左下角预览窗口的图片或者视频。
	 * 
	 */

	public static void setLastBitmap(Context context, ImageView lastImage,
			ImageView lastImageVedio, TranslateAnimation showAction) {

		// 得到所有的拍照文件的路径，包括照片和视频
		List<String> lists = getAllPicturesPath(context);

		// An empty listing, which includes a missing or unreadable folder, falls back to the
		// default picture.
		if (lists.size() != 0) {

			// 按照集合最后一个元素的格式来设置缩略图（封面）
			String lastPath = lists.get(lists.size() - 1);

			// The list is sorted oldest first, so the last path is the newest capture.
			if (checkJpegOrMp4(lastPath) == JPEG) {

				lastImageVedio.setVisibility(View.INVISIBLE);
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();

					// The decoder rounds inSampleSize down to a power of two, so 10 acts as 8: a
					// 4000x3000 photo decodes at 500x375 before extractThumbnail crops and scales
					// it to 120x120.
					options.inSampleSize = 10;

					Bitmap newBitmap = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(lastPath, options), 120,
							120);

					lastImage.startAnimation(showAction);

					lastImage.setImageBitmap(newBitmap);

				} catch (Exception e) {
					// On a decode failure the video badge stays hidden and lastImage keeps its
					// previous picture.
					e.printStackTrace();

				}
			} else if (checkJpegOrMp4(lastPath) == MP4) {
				// 需要播放小视频的截图，所以需要把它单独弄出来
				lastImage.startAnimation(showAction);

				lastImageVedio.startAnimation(showAction);

				lastImageVedio.setVisibility(View.VISIBLE);

				// createVideoThumbnail returns null when no frame can be read;
				// setImageBitmap(null) then leaves the preview empty.
				Bitmap firstFrameBitmap = ThumbnailUtils.createVideoThumbnail(
						lastPath, MediaStore.Video.Thumbnails.MINI_KIND);
				lastImage.setImageBitmap(firstFrameBitmap);

			} else {
				lastImageVedio.setVisibility(View.INVISIBLE);
				lastImage.setImageResource(R.drawable.btn_pic);
			}

		} else {
			lastImage.setImageResource(R.drawable.btn_pic);
		}
	}

	/**
	 * 
	 * 方法描述：读取所有的视频和图片的路劲（加入 file://）
	 */

	public static List<String> getAllPicturesImageLoaderPath(Context context) {

		File file = new File(getPhotosPath(context));

		// 读取file文件下的所有图片文件

		File[] files = file.listFiles();

		List<String> list = new ArrayList<String>();

		// 目录不存在或不可读
		if (files == null) {
			return list;
		}

		// 遍历，并保存files的所有文件的路径
		for (File photoFile : files) {

			if (!photoFile.isDirectory()
					&& checkJpegOrMp4(photoFile.getName()) != UNKNOWN) {

				list.add("file://" + photoFile.getPath());
			}
		}

		// 按照文件名中的时间戳进行排列
		Collections.sort(list, new Compare());

		return list;

	}

	/**
	 * 
	 * 方法描述：读取所有照片和视频的路径
	 */

	public static List<String> getAllPicturesPath(Context context) {

		File file = new File(getPhotosPath(context));

		// 读取file文件下的所有图片文件

		File[] files = file.listFiles();

		List<String> list = new ArrayList<String>();

		// 目录不存在或不可读
		if (files == null) {
			return list;
		}

		// 遍历，并保存files的所有文件的路径
		for (File photoFile : files) {

			if (!photoFile.isDirectory()
					&& checkJpegOrMp4(photoFile.getName()) != UNKNOWN) {

				list.add(photoFile.getPath());
			}
		}

		// 按照文件名中的时间戳进行排列
		Collections.sort(list, new Compare());

		return list;

	}

	/**
	 * 
	 * 方法描述：检验文件的格式，判断是图片还是视频
	 */

	public static int checkJpegOrMp4(String url) {

		// With no dot, lastIndexOf gives -1 and the whole name is compared. For example, "a.JPG"
		// gives JPEG, while "b.jpeg" gives UNKNOWN.
		String prefix = url.substring(url.lastIndexOf(".") + 1);

		// 取出文件扩展名，判断文件格式（JPEG,MP4）
		if (prefix.toLowerCase().equals("jpg")) {

			return JPEG;
		} else if (prefix.toLowerCase().equals("mp4")) {

			return MP4;
		}

		return UNKNOWN;

	}

	// 计算保存目录下所有文件的数量

	public static int getAllFilesNumber(Context context) {

		File file = new File(getPhotosPath(context));

		// 读取保存目录下的所有文件
		File[] files = file.listFiles();

		// Counts every entry, including folders and files of other types, unlike the listing
		// methods; it returns 0 when the folder cannot be listed.
		return files == null ? 0 : files.length;

	}

}
