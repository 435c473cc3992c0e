package com.velsanex.yydcamera.utils;

import java.util.Comparator;

/**
 * 
 * 类名称：Compare
 * 类描述：实现Comparator接口，按照文件名中的时间戳由小到大排列
 *
 */
public class Compare implements Comparator<String> {

	/**
	 * Orders names by the 14-digit time stamp before the extension. Names too short for that
	 * cut, or with non-digits there, throw instead of sorting.
	 */
	@Override
	public int compare(String lhs, String rhs) {

		// 取出文件名字符串，后三位代表文件格式（JPEG,MP4）
		//得到左
		String lPrefix = lhs.substring(0, lhs.lastIndexOf("."));
		lPrefix = lPrefix.substring(lPrefix.length() - 14, lPrefix.length());
		//得到右
		String rPrefix = rhs.substring(0, rhs.lastIndexOf("."));
		rPrefix = rPrefix.substring(rPrefix.length() - 14, rPrefix.length());
		
		//这样，到这一步，截取到的字符串就是文件的创建的时间戳
		
		long lTime = Long.parseLong(lPrefix);
		long rTime = Long.parseLong(rPrefix);
		
		
		return Long.compare(lTime, rTime);

	}

}
