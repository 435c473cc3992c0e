/*
 * Builds an about screen of four rows that share one row layout. The initUIof methods fill each
 * row's icon and label, and either hide or fill its second line. Clicks on all rows go to
 * buttonListener, which picks the action by view id. The actions are opening the help screen,
 * composing an email through a chooser, viewing a web page, or launching another app's main
 * activity by its component name.
 */
package com.velsanex.yydcamera.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsanex.yydcamera.R;

public class SupereyesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Orientation and the window feature are set before super.onCreate and, as required,
		// before setContentView.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_super);

		// The listener holds no state, so a new instance per row behaves the same as one shared
		// instance.
		findViewById(R.id.layout_use).setOnClickListener(new buttonListener());
		findViewById(R.id.layout_email).setOnClickListener(new buttonListener());
		findViewById(R.id.layout_sina).setOnClickListener(new buttonListener());
		findViewById(R.id.layout_weixin).setOnClickListener(new buttonListener());
		
		initUIofUse();
		initUIofEmail();
		initUIofSina();
		initUIofWeixin();
	}
	
	class buttonListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_use:
			{
				Intent intent = new Intent(SupereyesActivity.this,ShowHelpUseActivity.class);
				startActivity(intent);
			}
			
				break;
				
			case R.id.layout_email:
			{
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.setType("plain/text");
				String[] emailReciver = new String[]{"help@camera.example"};
				// EXTRA_EMAIL takes an array of recipient addresses, here a single one.
				email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
				// The chooser lets the user pick any app that handles the send intent.
				startActivity(Intent.createChooser(email, ""));
			}
				break;
				
			case R.id.layout_sina:
			{
				Uri uri = Uri.parse("http://weibo.com/0000000000");  
				// ACTION_VIEW on an http URI is resolved to a browser or any app claiming that
				// link.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);  
			}
				break;
				
			case R.id.layout_weixin:
			{
				Intent intent=new Intent();
		        // The explicit component names one package and activity; if that app is not
		        // installed, starting it throws ActivityNotFoundException.
		        ComponentName component=new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		        intent.setAction(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.putExtra(Intent.EXTRA_TEXT, " ");
		        intent.setComponent(component);
		        startActivityForResult(intent,0);
			}
			
				break;
		
			default:
				break;
			}
		}
		
	}
	
	private void initUIofUse()
	{
		// Each row includes the same layout, so ids such as img_icon repeat; lookups go through
		// the row view to reach that row's own children.
		View view = findViewById(R.id.layout_use);
		((ImageView)view.findViewById(R.id.img_icon)).setImageResource(R.drawable.btn_use1);
		TextView textView = view.findViewById(R.id.txt_kind);
		textView.setText(getResources().getString(R.string.use));
		// Rows without a second line hide it with GONE so it takes no space.
		view.findViewById(R.id.txt_content).setVisibility(View.GONE);
	}
	
	private void initUIofEmail()
	{
		View view = findViewById(R.id.layout_email);
		((ImageView)view.findViewById(R.id.img_icon)).setImageResource(R.drawable.btn_email1);
		TextView textView = view.findViewById(R.id.txt_kind);
		textView.setText(getResources().getString(R.string.email));
		TextView txtContent = view.findViewById(R.id.txt_content);
		txtContent.setText("HELP@CAMERA.EXAMPLE");
	}
	
	private void initUIofSina()
	{
		View view = findViewById(R.id.layout_sina);
		((ImageView)view.findViewById(R.id.img_icon)).setImageResource(R.drawable.btn_weibo1);
		TextView textView = view.findViewById(R.id.txt_kind);
		textView.setText(getResources().getString(R.string.sina));
		view.findViewById(R.id.txt_content).setVisibility(View.GONE);
	}
	
	private void initUIofWeixin()
	{
		View view = findViewById(R.id.layout_weixin);
		((ImageView)view.findViewById(R.id.img_icon)).setImageResource(R.drawable.btn_weixin1);
		TextView textView = view.findViewById(R.id.txt_kind);
		textView.setText(getResources().getString(R.string.wechat));
		TextView txtContent = view.findViewById(R.id.txt_content);
		txtContent.setText("ExampleCam 示例相机");
	}
}
