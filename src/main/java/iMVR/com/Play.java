/*
 * Lists the .h264 files in /sdcard and lets the user play or delete one, depending on the
 * "dellabel" extra the screen was started with. onCreate builds the list through getFileDir and
 * stores the launch extras. A tap on a file either calls ActiveVideo, which records the path in
 * the "VIDEO" preferences and starts Video with the size and channel extras, or deletes the file
 * and rebuilds the list from the root. A tapped directory, such as the parent link shown outside
 * the root, is listed in its place.
 */
package iMVR.com;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsanex.yydcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Play extends ListActivity {
	private ListView mListView;
	private TextView mPath;
	private String PathFileName;
	/**
	 * These launch values are copied from the extras in onCreate and passed on unchanged to Video;
	 * getInt returns 0 for a missing key.
	 */
	int currenvideo=0;
	int currentNo=10000;
    int screen_height=0;
    int screen_width=0;
   
    /**
     * 0 means a tap plays the file; any other value means the tap deletes it.
     */
    int delfile=0;
	private List<String> items = null;
	private List<String> paths = null;
	private String rootPath = "/sdcard";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play);
		mPath = findViewById(R.id.mPath);
		mListView = findViewById(R.layout.file_row);
		getFileDir(rootPath);
		Bundle extras = this.getIntent().getExtras(); 
		currenvideo= extras.getInt("Video");  
		screen_width=extras.getInt("width"); 
		screen_height=extras.getInt("high");  
		currentNo=extras.getInt("userid");
		delfile=extras.getInt("dellabel");		
	}

	private void getFileDir(String filePath) 
	{
		mPath.setText(filePath);
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		File f = new File(filePath);
		// 获取根目录下所有的文件及目录
		File[] files = f.listFiles();

		// 如果不是根目录则添加返回上一级目录选择
		if (!filePath.equals(rootPath)) {
			items.add("Back to ../");
			paths.add(f.getParent());
		}

		// A folder that cannot be listed gives null and an empty list.
		for (int i = 0; files != null && i < files.length; i++) {
			File file = files[i];
			// 不显示LOST.DIR，只显示.h264文件
			if (!file.getName().equals("LOST.DIR")&& file.getName().toLowerCase().endsWith(".h264")) 
			{
				// 添加文件名,同时得到文件路径
				items.add(file.getName());
				paths.add(file.getPath());
			}
		}

		ArrayAdapter<String> fileList = new ArrayAdapter<String>(this,
				R.layout.file_row, items);
		setListAdapter(fileList);
	}

	/**
	 * Deletes a directory's contents before the directory itself. Returns true when the file
	 * existed and is gone.
	 */
	public boolean deleteFile(File file) {
		boolean flag = false;
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			// After a directory's contents are removed, this call removes the directory itself;
			// for a plain file the earlier delete already removed it.
			file.delete();
			flag = !file.exists();
		}
		return flag;
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		File file = new File(paths.get(position));
		// Holds the last tapped file, which the YES menu item plays; a tap on a directory resets
		// it to "".
		PathFileName = paths.get(position);
		if (file.isDirectory()) {

			getFileDir(paths.get(position));
			PathFileName = "";

		} else 
		{
			if(delfile==0)
			{
			   ActiveVideo();
			}
			else
			{
			   // The toast reports deleteFile's result, then the list is rebuilt from the root so
			   // that the entry disappears.
			   Toast toast = Toast.makeText(getApplicationContext(), deleteFile(new File(PathFileName))
					   ? "delete file successful！" : "delete file failed！", Toast.LENGTH_LONG);
	           toast.setGravity(Gravity.CENTER, 0, 0);
	           toast.show();
	           getFileDir(rootPath);
			}
		}

	}

	public static final int YES_ID = Menu.FIRST;
	public static final int RETURN_ID = Menu.FIRST + 1;
	public static final int EXIT_ID = Menu.FIRST + 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, YES_ID, 0, R.string.play);
		menu.add(0, RETURN_ID, 0, R.string.ret);
		menu.add(0, EXIT_ID, 0, R.string.exit);
		return true;
	}
	
	/**
	 * Commits the path and a false "type" to the VIDEO preferences before starting Video, and also
	 * passes the path and launch extras in the intent; finish removes this list from the back
	 * stack.
	 */
	private void ActiveVideo()
	{
	    SharedPreferences shared1 = getSharedPreferences(
				"VIDEO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = shared1.edit();// 获得编辑器
		editor1.putBoolean("type", false);
	    editor1.putString("file", PathFileName);
		editor1.commit();
		
		Intent intent = new Intent();    
        intent.setClass(Play.this, Video.class);  
        Bundle bundle = new Bundle();        
        bundle.putInt("type", 0);
        bundle.putString("file", PathFileName);
  	    bundle.putInt("CHANNELS",currenvideo);
        bundle.putInt("width",screen_width);
        bundle.putInt("high",screen_height);
        bundle.putInt("CHANNEL",currentNo);
        intent.putExtras(bundle);
        startActivity(intent); 
        finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case YES_ID:
			// 尚未选择文件时不播放
			if (PathFileName == null)
				break;
			File file = new File(PathFileName);
			if(file.isFile())
           ActiveVideo();
			break;
		case RETURN_ID:
			Intent intent = new Intent();
			intent.setClass(Play.this, iMVR_2.class);
			startActivity(intent);
			finish();
			break;
		case EXIT_ID:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Sums each row's measured height plus one divider per gap. For example, 5 rows of 40 px with
	 * 2 px dividers give 200 + 4 × 2 = 208 px. It then sets 10 px margins on every side.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)

	{

	ListAdapter listAdapter = listView.getAdapter();

	if (listAdapter == null) {

	return;

	}

	int totalHeight = 0;
	
	for (int i = 0; i < listAdapter.getCount(); i++)

	{
	View listItem = listAdapter.getView(i, null, listView);

	// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its natural size.
	listItem.measure(0, 0);

	totalHeight += listItem.getMeasuredHeight();

	}

	ViewGroup.LayoutParams params = listView.getLayoutParams();

	params.height = totalHeight

	+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));//listView.getDividerHeight()获取子项间分隔符占用的高度
	
	ViewGroup.MarginLayoutParams mpar = (ViewGroup.MarginLayoutParams) params;//调整listview  
	int rightMagin =10;    
	int leftMagin =10; 
	int topMagin =10;
	int bottomMagin =10;

	mpar.setMargins(rightMagin, topMagin, leftMagin, bottomMagin);  

	// params.height最后得到整个ListView完整显示需要的高度

	listView.setLayoutParams(params);  
	
	}
	
 
}
