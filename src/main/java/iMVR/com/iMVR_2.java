/*
 * Provides a landscape login screen where a numeric user number selects a per-user folder on
 * storage, and lets the user create, find or delete that folder or go on to live video or
 * playback. The last number used is kept in the "MLGNoconfig" preferences, and network, video and
 * language settings are read from "MNetconfig" into fields. Each button first parses the typed
 * number into currentNo and saves it, then checks or changes the folder named by the typed text
 * under getSDPath(). The video and playback screens get these fields as Intent extras, and this
 * activity then finishes.
 */
package iMVR.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velsanex.yydcamera.R;

import java.io.File;
import java.io.InputStream;

/**
 * Each button gets its own anonymous listener in onCreate, so the activity's own onClick below is
 * never the handler for them.
 */
public class iMVR_2 extends Activity implements OnClickListener  {


	 private static final String TAG = "iMVR";

	 private EditText mEditNo;
	 private Button mButtonAdd;
	 private Button mButtonSearch;
	 private Button mButtonExit;
	 private Button mButtonEdit;
	 
	 private Button mButtonEnter;
	 private Button mButtonDelete;	

	 
	 private EditText mEditSubject;
	 private EditText mEditDate;
	 private TextView mNo;
	 private TextView mSubject;
	 private TextView mDate;
	 public ImageButton mButtonLogin;	
	
	 /**
	  * Menu item ids used by onCreateOptionsMenu and matched in onOptionsItemSelected.
	  */
	 public final static int NET_ID = 1;
	 public final static int PLAY_ID = 2;
	 public final static int DEL_ID = 3;
	 public final static int EXIT_ID=4; 
	
	
	 int screen_width ; 
	 int screen_height ; 
	 String tmpNo;
	 

	 /**
	  * Starts at the same default as the "No" preference, and is overwritten by ReadNoConfig and
	  * then by readNo on each button press.
	  */
	 int currentNo=10000; 
	 String currentip="192.168.1.1"; 
	 int currenvideo=0;

	 int currentvideoformat=0;
	 int currentlanguage=0;
	
	 
	
	 private boolean ReadNetConfig()
	 {
	  SharedPreferences sharedPrefs=this.getSharedPreferences("MNetconfig",Context.MODE_PRIVATE);
	  currentip=sharedPrefs.getString("netip", "192.168.1.1");
	  currenvideo=sharedPrefs.getInt("videotype",0);
	  currentvideoformat=sharedPrefs.getInt("formattype",0);
	  currentlanguage=sharedPrefs.getInt("languagetype",0);
	  return true;
	 }
	
	
	 private boolean ReadNoConfig()
	 {
	  SharedPreferences sharedPrefs=this.getSharedPreferences("MLGNoconfig",Context.MODE_PRIVATE);
	  currentNo=sharedPrefs.getInt("No", 10000);
	  return true;
	 } 
	
	 /**
	  * commit writes synchronously, so the number is on disk before a handler goes on to finish
	  * the activity.
	  */
	 private boolean SaveNoConfig()
	 {
	  SharedPreferences sharedPrefs=this.getSharedPreferences("MLGNoconfig",Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor=sharedPrefs.edit();
	  
	  editor.putInt("No", currentNo);
	  
	  editor.commit();
	  return true;
	 }
	 
	public void onClick(View v) {
		
	}

		
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{ 	
		super.onCreate(savedInstanceState);
		//set screen no title BAR

	    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Must run before setContentView below, since Android does not allow window features to be
		// requested once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		 //get screen resolution 
	  DisplayMetrics dm = new DisplayMetrics();  //a class descript screen attribute
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
	  screen_width = dm.widthPixels;
	  screen_height = dm.heightPixels;
	  Log.e(TAG, "screen_width1:" + screen_width);
	  Log.e(TAG, "screen_height1:" + screen_height);

	  // Picks a layout by pixel width: 800–854 gives login800x480, 855–1024 login, 1025–1280
	  // login1280x720 and 1281–1920 login1920x1080. Anything else, including widths under 800 such
	  // as 720, falls to login2048x1440.
	  if( screen_width>=800 && screen_width<=854 )
	  	setContentView(R.layout.login800x480);	

	  else if ( screen_width>854 && screen_width<=1024)
	  	setContentView(R.layout.login);	
	  else if ( screen_width>1024 &&  screen_width <= 1280)
	  {
	  	setContentView(R.layout.login1280x720);	
	  }
	  else if ( screen_width>1280 && screen_width <= 1920)  
	  {
	  	setContentView(R.layout.login1920x1080);	
	  }	
	  else
	  	setContentView(R.layout.login2048x1440);	
	
	
	  mButtonLogin = findViewById(R.id.log);
	  
      mButtonAdd = findViewById(R.id.buttonAdd);		//add user
      mButtonSearch=findViewById(R.id.buttonSearch); //search whether if exist user	
      mButtonExit=findViewById(R.id.buttonExit);		//exit user
 
      
      mButtonEdit = findViewById(R.id.buttonEdit);		//add user
      mButtonDelete=findViewById(R.id.buttonDelete); //delete user
       
      mButtonEnter = findViewById(R.id.buttonEnter);	//User logon into system

      mEditNo=findViewById(R.id.editno);				
      mEditSubject=findViewById(R.id.editsubject);	
      mEditDate=findViewById(R.id.editdate);
      mNo=findViewById(R.id.textno);
      mSubject=findViewById(R.id.textsubject);
      mDate=findViewById(R.id.textdate);
      mEditNo.setInputType(InputType.TYPE_CLASS_NUMBER); //Numerical input box 
      
      // Must run before tmpNo is built, so the field shows the saved number (10000 on first run)
      // rather than the field's own default.
      ReadNoConfig();//Read saved User NO
      ReadNetConfig();	
      tmpNo = Integer.toString(currentNo);
      mEditNo.setText(tmpNo);
              

      mButtonLogin.setOnClickListener(new OnClickListener() {

  		public void onClick(View v) {
  			// On a blank or unparsable entry the handler stops before anything is saved or
  			// created.
  			if (!readNo()) return;
  		    SaveNoConfig();
  			// The folder name is the raw text, not currentNo, so "007" parses to 7 and saves 7 but
  			// names the folder "007".
  			File newFloder = new File(getSDPath()+"/"+mEditNo.getText().toString());		
  	    	if (!newFloder.exists()) 
  	    	{
  	    		// Login creates the user folder when it is missing, unlike Enter, which refuses a
  	    		// missing user.
  	    		newFloder.mkdirs();
  	        }
  			// Settings are read again just before the extras are built, so they hold the latest
  			// saved values.
  			ReadNetConfig();   
  			Intent intent = new Intent();
  			intent.setClass(iMVR_2.this, Video.class);
  			Bundle b = new Bundle();
  			b.putInt("type", 1); 
  			b.putString("IP", currentip);
  			b.putString("PORT", "40003");
  			b.putInt("CHANNELS", currenvideo);

  			// CHANNEL carries the user number, while CHANNELS carries the saved video type; the
  			// port is always 40003.
  			b.putInt("CHANNEL", currentNo);	
  			b.putInt("width",screen_width);
  			b.putInt("high",screen_height);
  			intent.putExtras(b);			
  			startActivity(intent);
  			// Finishing after startActivity removes this screen from the back stack.
  			iMVR_2.this.finish();
  		} 
  	});     
	   



    mButtonEnter.setOnClickListener(new OnClickListener() {

  		public void onClick(View v) {
  			if (!readNo()) return;
  		    SaveNoConfig();
  	    	File newFloder = new File(getSDPath()+"/"+mEditNo.getText().toString());	
  	    	// Enter only opens video for a user whose folder already exists; otherwise it shows a
  	    	// prompt and stays here.
  	    	if (!newFloder.exists()) 
  	    	{
  	    		  Toast toast = Toast.makeText(getApplicationContext(),
  							  "No User！please press ‘Add’ button",
  							  Toast.LENGTH_LONG);
  						toast.setGravity(Gravity.CENTER, 0, 0);
  						toast.show(); 

  	         }
  	    	else
  	    	{
  	    			
  	    			ReadNetConfig();   
  	    			Intent intent = new Intent();
  	    			intent.setClass(iMVR_2.this, Video.class);
  	    			Bundle b = new Bundle();
  	    			b.putInt("type", 1); 
  	    			b.putString("IP", currentip);
  	    			b.putString("PORT", "40003");	
  	    			b.putInt("CHANNELS", currenvideo);
  	    			b.putInt("CHANNEL", currentNo);	
  	    			b.putInt("width",screen_width);
  	    			b.putInt("high",screen_height);
  	    			intent.putExtras(b);
  	    			startActivity(intent);
  	    			iMVR_2.this.finish();
  	    	 }
  	    	
  			
  		} 
  	});     





	
	// Behaves the same as the Add handler: it creates the folder if absent and reports whether it
	// was created or already present.
	mButtonEdit.setOnClickListener(new OnClickListener() {

  		public void onClick(View v) {
  		if (!readNo()) return;
   	    SaveNoConfig();	
  		File newFloder = new File(getSDPath()+"/"+mEditNo.getText().toString());		
    	if (!newFloder.exists()) 
    	{
    		 newFloder.mkdirs();
    		  Toast toast = Toast.makeText(getApplicationContext(),
					  "Create User Successful！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 
           }
    	else
    	{
    		 Toast toast = Toast.makeText(getApplicationContext(),
					  "User exist！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();  
  
    	}	 		 

  			
  		} 
  	});     
	
	mButtonAdd.setOnClickListener(new OnClickListener() {

  		public void onClick(View v) {
  			if (!readNo()) return;
       	    SaveNoConfig();
  		File newFloder = new File(getSDPath()+"/"+mEditNo.getText().toString());		
    	if (!newFloder.exists()) 
    	{
    		 newFloder.mkdirs();
    		  Toast toast = Toast.makeText(getApplicationContext(),
					  "Create user successful！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 
           }
    	else
    	{
    		 Toast toast = Toast.makeText(getApplicationContext(),
					  "User exist！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();  
    	}	 		 

		 
  		} 
  	});      

 
	
	// Only checks whether the folder exists and reports it; nothing is created.
	mButtonSearch.setOnClickListener(new OnClickListener() {

  		public void onClick(View v) {
  			if (!readNo()) return;
       	    SaveNoConfig();
  		File newFloder = new File(getSDPath()+"/"+mEditNo.getText().toString());	
  		if (!newFloder.exists()) 
 		{
    		  Toast toast = Toast.makeText(getApplicationContext(),
					  "no user！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 

 	    } 
   		else
    	{
    		  Toast toast = Toast.makeText(getApplicationContext(),
					  "user exist！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 
  
    	}	 		 
  		} 	});      

	mButtonDelete.setOnClickListener(new OnClickListener() {

  		public void onClick(View v) {
			if (!readNo()) return;
       	    SaveNoConfig();
  		File newFloder = new File(getSDPath()+"/"+mEditNo.getText().toString());	
        // deleteFile reports true whenever the path existed, so the message shows "delete user"
        // even if some delete call failed.
        if (deleteFile(newFloder))    //true= delete scuess
  		{
    		  Toast toast = Toast.makeText(getApplicationContext(),
					  "delete user！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show(); 
  		}
  		else
    	{
  			 Toast toast = Toast.makeText(getApplicationContext(),
					  "no user！",
					  Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();  
    	}	 
	
  		} 	});      

	mButtonExit.setOnClickListener(new OnClickListener() {

  		public void onClick(View v) {
  			iMVR_2.this.finish();			

  		} 
  	});
	

	
}
		  
	  private static class SampleView extends View 

	  {
	       private Bitmap mBitmap;

	       public SampleView(Context context) 
	       {
	           super(context);
	           setFocusable(true);

	           InputStream is = context.getResources().openRawResource(R.drawable.beach);
	           mBitmap = BitmapFactory.decodeStream(is);
	       }

	       @Override protected void onDraw(Canvas canvas) 
	       {
	           canvas.drawColor(0xFFCCCCCC);

	           Paint p = new Paint();
	           p.setAntiAlias(true);
	           p.setTextSize(18);

	           canvas.drawBitmap(mBitmap, 0, 0, null);
	       }
	   }




	  /**
	   * Returns the external storage root, which every user folder is created under, or the app's
	   * own folder when no card is mounted.
	   */
	  public String getSDPath()//获取SDCard根目录
		{
		  // Starts from the app's internal files directory, which is replaced only when external
		  // storage reports MEDIA_MOUNTED.
		  File sdDir = getFilesDir();
		  boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		  if(sdCardExist)   
		  { 
		  sdDir = Environment.getExternalStorageDirectory();
		  }
		  return sdDir.toString(); 
		 }

	  /**
	   * Reads the typed number into currentNo. An empty field, or a number too large for an int,
	   * returns false, and the button does nothing.
	   */
	  private boolean readNo()
		{
		  try {
			  currentNo = Integer.parseInt(mEditNo.getText().toString());
			  return true;
		  } catch (NumberFormatException e) {
			  return false;
		  }
		 }


	 
	  ///delete dir and all contains under it,return true if success
	  public boolean deleteFile(File file) {
	   boolean bFlag = false;
	   // A path that does not exist returns false without touching the disk.
	   if(file.exists()){ //file exist
	    if(file.isFile()){  // if is  file
	     file.delete();
	    }
	    else if(file.isDirectory()){ //if is dir
	     // Children are removed first, because File.delete only removes a directory once it is
	     // empty.
	     File files[] = file.listFiles();
	     for (int i = 0; i < files.length; i++) {
	      deleteFile(files[i]); //recursive
	     }
	    }
	    // For a directory this runs after the loop has emptied it.
	    file.delete();
	    // Set from existence alone; the result of each delete call is not checked.
	    bFlag = true;
	   }
	   return bFlag;
	  }
	 
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The saved language selects the string set: 0 uses net/play/del/exit and 1 uses the
		// strings ending in c. Any other value adds no items.
		switch(currentlanguage)
		{
		 case 0:
		 	// Group 0 with order 0 to 3 keeps the four items in the listed order.
		 	menu.add(0, NET_ID,	0,	R.string.net ); 
  		   menu.add(0, PLAY_ID, 1, R.string.play);
  		   menu.add(0, DEL_ID, 2, R.string.del);
  		  menu.add(0, EXIT_ID, 3, R.string.exit);
		  break;	
		 case 1:
		 	menu.add(0, NET_ID,	0,	R.string.netc ); 
  		   menu.add(0, PLAY_ID, 1, R.string.playc);
  		   menu.add(0, DEL_ID, 2, R.string.delc);
  		  menu.add(0, EXIT_ID, 3, R.string.exitc); 
		 	break;
		}  		  		 

		return true;
	}
	
	
	 
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) 
    { 
       switch(item.getItemId()) 
      { 
	  // Opens the network settings screen with no extras and finishes this one.
	  case NET_ID: 
		{
	  	   Intent intent = new Intent();
		    intent.setClass(iMVR_2.this, Net.class);
	       startActivity(intent);
	       finish();
		  break; 
	  }
      // PLAY_ID and DEL_ID start the same Play screen with the same extras; only dellabel differs,
      // 0 here and 1 for delete.
      case PLAY_ID: 
	  { 
	  	ReadNetConfig();
		Intent intent = new Intent();
		intent.setClass( iMVR_2.this, Play.class);
		    
		Bundle b = new Bundle();
		b.putInt("Video", currenvideo); 
		b.putInt("width",screen_width);
		b.putInt("high",screen_height);
		// userid is whatever currentNo holds now: the saved number from onCreate, or the last
		// number parsed by a button.
		b.putInt("userid", currentNo);	
		b.putInt("dellabel",0);	
		
		intent.putExtras(b);			
    startActivity(intent);   
	   finish();  
		  break; 
	  }
	  
       case DEL_ID: 
	   { 
		ReadNetConfig();
		Intent intent = new Intent();
		intent.setClass( iMVR_2.this, Play.class);
		    
		Bundle b = new Bundle();
		b.putInt("Video", currenvideo); 
		b.putInt("width",screen_width);
		b.putInt("high",screen_height);
		b.putInt("userid", currentNo);	
		b.putInt("dellabel",1);	
		
		intent.putExtras(b);			
		startActivity(intent);
		finish(); 				 

		     break;
	    } 
	case EXIT_ID: 
	    {
			 finish(); 	 
		     break; 
		    } 
           // Ids not added by this screen go to the default handling, while the four handled ids
           // return true below.
           default: 
         return super.onOptionsItemSelected(item); 

	     } 
	return true; 
   } 
	
}
