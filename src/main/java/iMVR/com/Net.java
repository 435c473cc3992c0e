/*
 * Shows a landscape settings screen that edits four values kept in the private "MNetconfig"
 * preferences: an IP address string, plus int choices for resolution (0 to 2), video format (0 to
 * 1) and language (0 to 1). onCreate picks a layout by screen width, loads the stored values into
 * fields through ReadNet and shows them. Only then does it attach the listeners, so the initial
 * check calls do not trigger saves. Each radio change and each press of the save button updates
 * one field and calls SaveNet, which writes all four fields back together. The menu and the back
 * key return to iMVR_2 or close the screen.
 */
package iMVR.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velsanex.yydcamera.R;

public class Net extends Activity implements View.OnClickListener {
	
	private RadioGroup mRadioGroup; 
	private RadioGroup RadioGroupVideo;
	private RadioGroup RadioGroupLanguage;
	  
    private Button mButtonSaveIp; 
    
    private EditText mEditIp;  
    
    /**
     * The default used until ReadNet replaces it; ReadNet falls back to the same address when
     * nothing is stored.
     */
    String currentip="192.168.1.1";
    
    /**
     * Resolution choice: 0 is VGA, 1 is BVGA and 2 is QVGA, matching the radio buttons.
     */
    private int currenvideo=0;
    
    private int currentvideoformat=0;
    
    private int currentlanguage=0;
	
	    /**
	     * Called when the activity is first created.
	     */
    public void onCreate(Bundle savedInstanceState) 
    {
         super.onCreate(savedInstanceState);
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
              
         DisplayMetrics metrics = new DisplayMetrics();  
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
         int screenWidth = metrics.widthPixels;
         
         // Widths above 1024 pixels, such as 1920, get the large layout; a width of exactly 1024
         // or less gets the smaller one.
         if(screenWidth>1024)
         setContentView(R.layout.net1920x1080);
         else
         setContentView(R.layout.net1024x768);
        
         mRadioGroup = findViewById(R.id.myRadioGroup);  	   
         mButtonSaveIp=findViewById(R.id.button1);  
         
         RadioGroupVideo = findViewById(R.id.myRadioGroupVideo);  
         
         RadioGroupLanguage = findViewById(R.id.myRadioGroupLanguage);  
     
         mEditIp=findViewById(R.id.edittext2); 
         // Text input class, so any characters can be typed; the string is stored as typed.
         mEditIp.setInputType(InputType.TYPE_CLASS_TEXT);  
        
         // Must run before the views are filled below, because they read the fields it sets.
         ReadNet();
         
   	     mEditIp.setText(currentip);    
   	
   	     // A stored value outside 0 to 2 checks no button, and the field keeps that value until
   	     // the user picks one.
   	     if(currenvideo==0)
   	     {
   	       mRadioGroup.check(R.id.VGA); 
   	     }
   	     else if(currenvideo==1)
   	     {
   	       mRadioGroup.check(R.id.BVGA); 
   	     }else if(currenvideo==2)
   	     {
   	       mRadioGroup.check(R.id.QVGA); 
   	     } 	    
   	     
   	     if(currentvideoformat==0)
   	     {
   	    	RadioGroupVideo.check(R.id.NTSC);
   	     }
   	     else if(currentvideoformat==1)
   	     {
   	    	RadioGroupVideo.check(R.id.PAL); 
   	     }
   	     
   	     if(currentlanguage==0)
   	     {
   	    	RadioGroupLanguage.check(R.id.English);
   	     }
   	     else if(currentlanguage==1)
   	     {
   	    	RadioGroupLanguage.check(R.id.Chinese); 
   	     }

        // Uses separate if statements, and each id matches at most one. An id outside the three
        // leaves the field unchanged, but SaveNet still runs.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {  
        	public void onCheckedChanged(RadioGroup group, int checkedId) 
        	{          
               if (R.id.VGA == checkedId) 
               {  
            	   currenvideo=0;
               }  
               
               if (R.id.BVGA == checkedId) 
               {  
            	   currenvideo=1;
               }  
               
               if (R.id.QVGA == checkedId) 
               {  
            	   currenvideo=2;
               }
               
               // Also writes currentip, which changes only when the save button is pressed, so
               // text typed into the box but not saved is not stored here.
               SaveNet();
             
            }  
         });  
        
        RadioGroupVideo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {  
        	public void onCheckedChanged(RadioGroup group, int checkedId) 
        	{          
               if (R.id.NTSC == checkedId) 
               {  
            	   currentvideoformat=0;
               }  
               
               if (R.id.PAL == checkedId) 
               {  
            	   currentvideoformat=1;
               }  
               
               SaveNet();
             
            }  
         });
        
        RadioGroupLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {  
        	public void onCheckedChanged(RadioGroup group, int checkedId) 
        	{          
               if (R.id.English == checkedId) 
               {  
            	   currentlanguage=0;
               }  
               
               if (R.id.Chinese == checkedId) 
               {  
            	   currentlanguage=1;
               }  
               
               SaveNet();
             
            }  
         }); 


        mButtonSaveIp.setOnClickListener(new View.OnClickListener()
  	  {
  		    @Override
  		    public void onClick(View v) 
  		    {
  		    	currentip=mEditIp.getText().toString(); 
  		    	SaveNet();
  		    }
  	  });
     }
        
   /**
    * Loads all four fields from MNetconfig; a missing key yields the same default that the field
    * starts with.
    */
   private boolean ReadNet()
     {

  		// 创建一个SharedPreferences对象
  		SharedPreferences shared = getSharedPreferences("MNetconfig",
  				Activity.MODE_PRIVATE);  
  		currentip= shared.getString("netip", "192.168.1.1");  
  		
  		currenvideo=shared.getInt("videotype", 0);
  		
  		currentvideoformat=shared.getInt("formattype", 0);
  		
  		currentlanguage=shared.getInt("languagetype", 0);
  		
		return true;
     }
     
  /**
   * Puts all four keys in one editor and commits them together, so the stored values change as a
   * set.
   */
  private boolean SaveNet()
    {

 		// 创建一个SharedPreferences对象
     SharedPreferences shared = getSharedPreferences("MNetconfig",
 				Activity.MODE_PRIVATE);
 		
		
     SharedPreferences.Editor editor = shared.edit();// 获得编辑器
 		
     editor.putString("netip", currentip); 
 		
     editor.putInt("videotype", currenvideo);	
     
     editor.putInt("formattype", currentvideoformat);	
     editor.putInt("languagetype", currentlanguage);	
		
     editor.commit();
		
     return true;
    }

	public void onClick(View v) {

	}
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) 
    {  
    super.onCreateOptionsMenu(menu);  
              
    menu.add(0, YES_ID, 0, R.string.yes);    
    menu.add(0, RETURN_ID, 0, R.string.ret); 
    menu.add(0, EXIT_ID, 0, R.string.exit); 
    return true;  
    }  
    
    /**
     * The ids start at Menu.FIRST and follow in order; onOptionsItemSelected matches items on
     * them.
     */
    public static final int YES_ID = Menu.FIRST;    
    public static final int RETURN_ID = Menu.FIRST+1;
    public static final int EXIT_ID = Menu.FIRST+2;
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) 
    {  
        switch (item.getItemId()) 
        {  
        case YES_ID:        	
        	break;
        // Starts iMVR_2 and finishes this activity, so it is removed from the back stack.
        case RETURN_ID:
        	Intent intent = new Intent();    
            intent.setClass(Net.this, iMVR_2.class);   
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
    
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		// Back or home starts iMVR_2 and finishes this activity, then still hands the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) 
		{ 
		
			Intent intent = new Intent();    
            intent.setClass(Net.this, iMVR_2.class);   
            startActivity(intent); 
            finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
