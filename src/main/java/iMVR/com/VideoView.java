/*
 * Plays an H.264 stream from a local file or a TCP socket inside a custom Android view. FileVideo
 * or NetVideo starts a background thread running run, which splits the bytes into NAL units at 00
 * 00 00 01 start codes. Each unit goes to a native decoder that writes RGB565 pixels into mPixel,
 * and the thread then asks for a redraw. onDraw copies mPixel into a bitmap, stretches it over the
 * canvas, and saves a JPEG snapshot when Video.MYCAP is set. CommonInit must run before playback
 * starts because it allocates mPixel, buffer and VideoBit, which both threads use.
 */
package iMVR.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Calendar;

class VideoView extends View implements Runnable {

	static {
		 // Both native libraries load when the class is first initialised, so the native methods
		 // below can be called from then on.
		 System.loadLibrary("ffmpeg");
		 System.loadLibrary("iMVR");
	}	
	/**
	 * run calls InitDecoder before it reads any data and UninitDecoder on every exit path after
	 * that.
	 */
	public native int InitDecoder();
	/**
	 * run passes one whole NAL unit, including its leading start code, and treats a positive
	 * return as a new frame written into out.
	 */
	public native int DecoderNal(byte[] in, int insize, byte[] out);	
	public native int UninitDecoder();
	public native int SleepMS(int ms);	
	String IP;
	String PORT;
	int usrid;
	Paint mPaint = null;
	Canvas mCanvas = null;
	Context context2;							//主要是获得一个上下文对象
	ByteBuffer buffer;

	private String rootPath;
	private String tmprootPath;					//保存临时存储目录
	int currentnettype = 0;

	Matrix mMatrix = new Matrix();				//转换矩阵
    Bitmap VideoBit;
	byte[] mPixel;
	boolean iscap = false;

	/**
	 * Each copied byte is shifted in, so the value is exactly 1 right after the bytes 00 00 00 01
	 * have been copied; the starting value is not 1, so no unit boundary is found before any data
	 * arrives.
	 */
	int mTrans = 0x0f0f0f0f;
	Video class_alarmvideo;

	boolean isNet = false;
	String PathFileName;
	/**
	 * The decoding thread reads this flag on every unit: setting it opens a recording file, and
	 * clearing it closes that file.
	 */
	boolean bRecord = false;
	/**
	 * Clearing this ends the read loop in run after the current read.
	 */
	boolean mflag = true;
	boolean isScale = false;
	/**
	 * Set to 1 while run holds the decoder and back to 0 when it releases it.
	 */
	int stopvideo = 0;

	int touch = 0;
	int mvideotype = 0;			//输入视频参数类型，HVGA等
	int startcapture = 0;

	int screen_width;           //保存屏幕尺寸
	int screen_height;
	int videow = 0;
	int videoh = 0;
	int videoformat = 0;

	public VideoView(Context context) {
		super(context);
		context2 = context;
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context2 = context;
	}
	
	public void SaveScreenSize(int width, int height, String rootPath) {
		screen_width = width;
		screen_height = height;
		this.tmprootPath = rootPath;
	}
	
	public void CommonInit(int videotype, int video_format, Video class_alarmvideo) {
		this.videoformat  = video_format;
		this.mvideotype = videotype;
		// Type 2 picks 352-pixel-wide frames and every other type picks 704; format 0 gives 240 or
		// 480 rows and any other format gives 288 or 576. At 2 bytes per RGB_565 pixel, a 704x576
		// frame needs 811008 bytes.
		if(mvideotype == 2){
			if(videoformat == 0){
                videow = 352;
                videoh = 240;
				mPixel = new byte[videow * videoh * 2];
			}else{
                videow = 352;
                videoh = 288;
				mPixel = new byte[videow * videoh * 2];
			}
		    buffer = ByteBuffer.wrap(mPixel);
		    VideoBit = Bitmap.createBitmap( videow, videoh, Bitmap.Config.RGB_565);			
		}else{
		    if(videoformat == 0){ //ntsc
                videow = 704;
                videoh = 480;
				mPixel = new byte[videow * videoh * 2];
			}
			else {
                videow = 704;
                videoh = 576;
				mPixel = new byte[videow * videoh * 2];			
			}
		    buffer = ByteBuffer.wrap(mPixel);
		    VideoBit = Bitmap.createBitmap( videow, videoh, Bitmap.Config.RGB_565);			
		}
		buffer.position(0);
		for (int i = 0; i < mPixel.length; i++)
			mPixel[i] = 0;
		this.class_alarmvideo = class_alarmvideo;
	}
	
	// 复制数据直到找到起始码 00 00 00 01，返回复制的字节数
	int	MergeBuffer(byte[] NalBuf, int NalBufUsed, byte[] SockBuf, int SockBufUsed, int SockRemain)
	{
		int i = 0;
		byte Temp;
		// Copying is limited both by the bytes left in the socket buffer and by the free room in
		// NalBuf.
		int room = NalBuf.length - NalBufUsed;
		for (; i < SockRemain && i < room; i++) {
			Temp = SockBuf[i + SockBufUsed];
			NalBuf[i + NalBufUsed] = Temp;
			
			mTrans <<= 8;
			mTrans |= Temp;
			// The count includes the final 01 byte, so NalBuf ends with the start code of the next
			// unit and the bytes after it stay in SockBuf for the next call. For example, with
			// input 65 .. 00 00 00 01 41, copying stops after the 01.
			if (mTrans == 1) {
				i++;
				break;
			}
		}
		return(i);
	}

	// 绘制当前帧，需要时保存截图
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// copyPixelsFromBuffer advances the buffer position, so it is rewound on every frame.
		buffer.position(0);
		VideoBit.copyPixelsFromBuffer(buffer);
		mMatrix.reset();
	    // Each axis is scaled on its own, so the aspect ratio is not kept; a 704x576 frame on a
	    // 1920x1080 canvas gets sx of about 2.73 and sy of 1.875.
	    float sy = canvas.getHeight() / ((float) VideoBit.getHeight());
	    float sx = canvas.getWidth() / ((float) VideoBit.getWidth());
	    mMatrix.postScale(sx, sy);
		Bitmap bmp2save = Bitmap.createBitmap(VideoBit, 0, 0, VideoBit.getWidth(), VideoBit.getHeight(), mMatrix, true);
		canvas.drawBitmap(bmp2save, 0, 0, null);
		
		// The alarm status is reset on every draw and set to 1 only when a snapshot is taken.
		class_alarmvideo.setalarmstatus(0);
	    // MYCAP works as a one-shot request: it is cleared here, so only one snapshot is saved per
	    // request.
	    if( Video.MYCAP == 1 ){
	    	Video.MYCAP = 0;
	    	class_alarmvideo.setalarmstatus(1);
	    	Calendar calendar = Calendar.getInstance();
	    	int yy=calendar.get(Calendar.YEAR);
	    	int mm=calendar.get(Calendar.MONTH) + 1;	
	    	int dd=calendar.get(Calendar.DAY_OF_MONTH);	
	    	int hh=calendar.get(Calendar.HOUR_OF_DAY);	
	    	int mmm=calendar.get(Calendar.MINUTE);	
	    	int ss =calendar.get(Calendar.SECOND);	
	    	
	    	String smm = String.valueOf(mm);
	    	String sdd = String.valueOf(dd);
	    	String shh = String.valueOf(hh);
	    	String smmm = String.valueOf(mmm);
	    	String sss = String.valueOf(ss);
	    	if( mm < 10 ){
	    		smm = "0" + String.valueOf(mm);
	    	}
	    	if( dd < 10 ){
	    		sdd = "0" + String.valueOf(dd);
	    	}
	    	if( hh < 10 ){
	    		shh = "0" + String.valueOf(hh);
	    	}
	    	if( mmm < 10 ){
	    		smmm = "0" + String.valueOf(mmm);
	    	}
	    	if( ss < 10 ){
	    		sss = "0" + String.valueOf(ss);
	    	}
	    	
	    	// The name is the time as yyyyMMddHHmmss under a folder named after usrid; for example
	    	// 2:05:09 on the third of March gives ...0303020509.jpg.
	    	Video.MYCAPFile = getSDPath() + "/" + Integer.toString(usrid)+ "/" + 
	    					String.valueOf(yy) + smm + sdd + shh + smmm + sss + ".jpg"; 
	       	File f = new  File(Video.MYCAPFile);  
		    // Any failure while writing the snapshot is ignored, and the scanner broadcast below
		    // is still sent.
		    try {
		    	FileOutputStream fout = new FileOutputStream(f);
		        // The scaled bitmap is saved, so the JPEG has the canvas size, not the decoded
		        // frame size.
		        if (bmp2save.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
		        	fout.flush();  
		        }
		        fout.close();
		    }catch(Exception ex){
		    }
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);	//notify photo lib to display my photo
 	        intent.setData(Uri.fromFile(new File(Video.MYCAPFile)));
 	        context2.sendBroadcast(intent);	 
	    	
	    	if( (screen_width == 480) || (screen_width == 1920) ){
	    		class_alarmvideo.readytoshow(0);
	    	}
	    	else{
	    		class_alarmvideo.readytoshow(1);
	    	}
	    
	    }
	}
 
    /**
     * Only a finger lift triggers NowScale. Returning true keeps the rest of each gesture coming
     * to this view.
     */
    public boolean onTouchEvent(MotionEvent event) {
    	int act=event.getAction();
    	switch( act ){
    		case MotionEvent.ACTION_UP:
	    	class_alarmvideo.NowScale();
    	}
		return true;
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// Key presses are consumed here; onKeyUp returns false, so key releases are not.
    	return true;  
    }  
      
    @Override  
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {  
        return true;  
    }  
  
      
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        return false;  
    } 	

    public void FileVideo(String PathFileName){
    	isNet = false;
		this.PathFileName = PathFileName;
	    // The fields set above are read by the new thread, so they must be assigned before start.
	    new Thread(this).start();    	
    }
     
    public void NetVideo(String IP, String PORT, int usrid){
    	isNet = true;
		this.IP = IP;
		this.PORT = PORT;
		this.usrid = usrid;
	    new Thread(this).start();      
    }    

    public void run() {
		int int_PORT;
		FileInputStream fis = null;
		int rx = 0;
		InputStream recvStream = null;
		Socket  s = null;
		OutputStream sendStream = null;
		FileOutputStream file = null;

		// A unit longer than this buffer is dropped by the overflow check in the loop. File reads
		// take 2048 bytes at a time, and socket reads use the whole 8096-byte buffer.
		int maxlen = 307200;
		byte NalBuf[] = new byte[maxlen];
		byte SockBuf[] = new byte[8096];
		int	NalLen = 0;
		int	NalBufUsed = 0;
		int	SockBufUsed = 0;		
		int	SockRemain = 0;
		int DecodeRet = 0;
		boolean readfirstframe = true;
		boolean readfirstSPS = true;

		InitDecoder();
		stopvideo = 1;
		
		try {
			if( isNet == false ){
				fis = new FileInputStream(PathFileName);
		    }
			else{
				int_PORT = Integer.parseInt(PORT);
				s = new Socket();
				try{
				    SocketAddress socketAddress = new InetSocketAddress(IP, int_PORT);
					// Connecting waits up to 15 seconds; if it fails, the decoder is released and
					// the thread ends.
					s.connect(socketAddress, 15000);
				}catch(IOException e){
					UninitDecoder();
					stopvideo = 0;
					return;
				}
				recvStream = s.getInputStream();
				sendStream = s.getOutputStream();
				 
				// The request is '_' and 'o', then a zero byte, then mvideotype in byte 3 for
				// types 0 to 3, then REQUEST and a closing zero; for any other type, bytes 2 and 3
				// stay zero.
				byte[] send_Aid = new byte[12];
				send_Aid[0] = '_';
				send_Aid[1] = 'o';
			    if( mvideotype == 0 ){
			    	send_Aid[2] = (byte) ((send_Aid[2]&0xffffff00)|0x00);
			    	send_Aid[3] = (byte) ((send_Aid[3]&0xffffff00)|0x00);
			    }else if( mvideotype == 1 ){
					send_Aid[2] = (byte) ((send_Aid[2]&0xffffff00)|0x00);
					send_Aid[3] = (byte) ((send_Aid[3]&0xffffff00)|0x01);					
			    }else if( mvideotype == 2 ){
					send_Aid[2] = (byte) ((send_Aid[2]&0xffffff00)|0x00);
					send_Aid[3] = (byte) ((send_Aid[3]&0xffffff00)|0x02);	
			    }else if( mvideotype == 3 ){
					send_Aid[2] = (byte) ((send_Aid[2]&0xffffff00)|0x00);
					send_Aid[3] = (byte) ((send_Aid[3]&0xffffff00)|0x03);	
			    }
				send_Aid[4] = 'R';
				send_Aid[5] = 'E';
				send_Aid[6] = 'Q';
				send_Aid[7] = 'U';
				send_Aid[8] = 'E';
				send_Aid[9] = 'S';
				send_Aid[10] = 'T';
				send_Aid[11] = 0x00;
				sendStream.write(send_Aid, 0, 12 );			    
		    }
		} catch (IOException e1) {
		}
		 
			while (mflag) {
				try {
					if( isNet == false ){
								rx = fis.read(SockBuf, 0, 2048);
					}else{
							rx = recvStream.read(SockBuf, 0, SockBuf.length);
					} 
				} catch (Exception e) {									//设备不发数据，会抛到此处
					Log.e("iMVR", e.getMessage());
					rx = -1;
				}
				// End of stream, a failed read or a read exception all end playback.
				if (rx <= 0) {
				    Log.v("iMVR", "<0  ---bytesRead:"+rx);
					break;
				}
				SockBufUsed = 0;
				SockRemain = rx;
				while (SockRemain - SockBufUsed > 0) {
					NalLen = 0;						
					rx = MergeBuffer(NalBuf, NalBufUsed, SockBuf, SockBufUsed, SockRemain - SockBufUsed);					//这里开始找到nalbuf
					SockBufUsed += rx;
					NalBufUsed += rx;
					// If the buffer fills before a start code is found, the partial unit is thrown
					// away and the buffer restarts with just a start code.
					if (mTrans != 1 && NalBufUsed >= NalBuf.length) {		//NAL超过缓冲区长度，丢弃
						NalBuf[0] = 0;
						NalBuf[1] = 0;
						NalBuf[2] = 0;
						NalBuf[3] = 1;
						NalBufUsed = 4;
					}
					while (mTrans == 1) {
						// Resetting is needed so that this loop ends and the next MergeBuffer call
						// starts matching from fresh bytes.
						mTrans = 0xFFFFFFFF;
						// The bytes before the first start code are not a complete unit, so they
						// are dropped.
						if( readfirstframe == true ){								//第一次进入，本次数据丢弃
							readfirstframe = false;
							NalBuf[0] = 0;
							NalBuf[1] = 0;
							NalBuf[2] = 0;
							NalBuf[3] = 1;							
							NalBufUsed = 4;
						    break;
						}
						//===============第一个包是关键帧的SPS=======================
						if( readfirstSPS == true ){								//第二次进入，丢弃所有帧，直到关键帧
							// Byte 4 is the first byte after the start code, and its low five bits
							// give the unit type. Units are dropped until a type 7 unit arrives,
							// after which all units pass.
							int cur_NAL_Unittype = NalBuf[4] & 0x1f;
							if( cur_NAL_Unittype == 7 ){						//sps
								readfirstSPS = false;
							}else{
								NalBuf[0] = 0;
								NalBuf[1] = 0;
								NalBuf[2] = 0;
								NalBuf[3] = 1;							
								NalBufUsed = 4;
								break;
							}
						}
						//==================================================================
	

						if (bRecord == true){
							if (file == null){						//开始录像时创建录像文件
								try {
									
									Calendar calendar = Calendar.getInstance();
	    	    					int yy=calendar.get(Calendar.YEAR);
	    	    					int mm=calendar.get(Calendar.MONTH) + 1;	
	    	    	    	    	int dd=calendar.get(Calendar.DAY_OF_MONTH);	
	    	    	    	    	int hh=calendar.get(Calendar.HOUR_OF_DAY);	
	    	    	    	    	int mmm=calendar.get(Calendar.MINUTE);	
	    	    	    	    	int ss =calendar.get(Calendar.SECOND);	
	    	    					
	    	    					String smm = String.valueOf(mm);
	    	    					String sdd = String.valueOf(dd);
	    	    					String shh = String.valueOf(hh);
	    	    					String smmm = String.valueOf(mmm);
	    	    					String sss = String.valueOf(ss);
	    	    					if( mm < 10 ){
	    	    						smm = "0" + String.valueOf(mm);
	    	    					}
	    	    					if( dd < 10 ){
	    	    						sdd = "0" + String.valueOf(dd);
	    	    					}
	    	    					if( hh < 10 ){
	    	    						shh = "0" + String.valueOf(hh);
	    	    					}
	    	    					if( mmm < 10 ){
	    	    						smmm = "0" + String.valueOf(mmm);
	    	    					}
	    	    					if( ss < 10 ){
	    	    						sss = "0" + String.valueOf(ss);
	    	    					}
									// Recordings go straight under getSDPath, not under the usrid
									// folder used for snapshots.
									file = new FileOutputStream(getSDPath() + "/" + 
					    					String.valueOf(yy) + smm + sdd + shh + smmm + sss + ".h264");
								} 
								catch (FileNotFoundException e) {
									e.printStackTrace();
								}	
							}
							if (file != null) {
								// The length leaves out the trailing start code of the next unit
								// but keeps this unit's leading one, so the file holds the units
								// back to back with their start codes.
								NalLen = NalBufUsed - 4;								//写进录像文件的字节长度
								try {
									file.write(NalBuf, 0, NalLen);		//写进录像文件
									file.flush();						//写
								} 
								catch (IOException e) {
									e.printStackTrace();
								}

							}
							
						//不再录像时，要关闭此文件
						}
						else{
							if(file != null){
								try {
									file.close();
								} catch (IOException e) {
								}
								file = null;
							}
						}

						// Decoding writes into mPixel, which onDraw reads; postInvalidate
						// schedules that draw on the UI thread.
						DecodeRet = DecoderNal(NalBuf, NalBufUsed-4, mPixel);
						if (DecodeRet > 0) { 														
							this.postInvalidate();
						}
						// Only file playback of type 0 calls SleepMS after each unit; all other
						// cases decode without a pause.
						if( (isNet == false) && (mvideotype == 0)){
						   SleepMS(10000);
						}
						// The trailing start code just matched becomes the leading start code of
						// the next unit.
						NalBuf[0] = 0;
						NalBuf[1] = 0;
						NalBuf[2] = 0;
						NalBuf[3] = 1;							
						NalBufUsed = 4;
					}
				}
			}
		try {
			if(fis != null)
				fis.close();
			// A recording still open when the stream ends is closed here.
			if (file != null)
				file.close();
			// Both directions are shut down before the streams and the socket are closed.
			if(s != null){
				s.shutdownInput();
				s.shutdownOutput();				
			}
			if (sendStream != null)
				sendStream.close();
			if (recvStream != null)
				recvStream.close();
			if (s != null)
				s.close();
		} catch (IOException e) {
			Log.e("iMVR", e.getMessage());
		}
		UninitDecoder();	
		// stopvideo goes back to 0 only after the decoder has been released.
		stopvideo = 0;
	}
	
	public String getSDPath(){ 
        // If external storage is not mounted, the app's internal files directory is used.
        File sdDir = getContext().getFilesDir(); 
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
        if   (sdCardExist)   
        {                               
        	sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }   
        return sdDir.toString();   
	} 
}
