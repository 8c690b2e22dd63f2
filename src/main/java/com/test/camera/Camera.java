package com.test.camera;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.test.file.FileCfg;
import com.test.poslog.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 
 * @method public Camera(Context context, Boolean isOnDlg, int w, int h)
 * @method public boolean openCamera()
 * @method public boolean openCamera(int cameraId)
 * @method public void startPreview(boolean flash)
 * @method public void startPreview()
 * @method public void takePicture()
 * @method public void stopPreview()
 * @method public void closeCamera()
 * @method public boolean startRecord()
 * @method public boolean stopRecord()
 * @method public boolean checkExternalStorage()
 * @method public void setShowPlace(char sp)
 * @method public void setPicSavePath(String path)
 * @method public int getNumberOfCameras()   API 9
 */
public class Camera extends SurfaceView implements SurfaceHolder.Callback 
{
	/**
	 * Shared with LCamera, so log lines from both classes carry the same tag.
	 */
	private static final String TAG = "test_tag_andcomlib_Camera";
	
	private static final char YES = 1;
	private static final char NO = 0;
	
	/**
	 * Equals YES (1), and SP_VIEW is 2. A showPlace left at the char default 0 matches neither, so
	 * the dialog is never shown or dismissed.
	 */
	public final char SP_DIALOG = YES;
	public final char SP_VIEW = 2;
	
	CameraTouchEvent cameraTouchEvent = null;
	
	boolean isSavePic = true;
	FileCfg fileCfg;
	//tank of shutter.
	ShutterCallback mShutterCallback = new ShutterCallback(){
		public void onShutter() {}
	};
	//tank of raw image.
	PictureCallback myRawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
			
		}
	};
	//tank of jpg data.
	private PictureCallback mPictureCallback = new PictureCallback() 
	{
		// The camera calls this with the JPEG data. A new SaveImageThread is always stored here,
		// because takePicture waits until mSaveImageThread is non-null.
		public void onPictureTaken(byte[] data, android.hardware.Camera camera) 
		{
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			mSaveImageThread = new SaveImageThread(bitmap);
			
			// When saving is off, no thread runs and isFin is set at once. Preview is then not
			// restarted here, since only the save thread calls startPreview again.
			if(isSavePic)
			{
				mSaveImageThread.isFin = false;
				mSaveImageThread.start();
			}else{
				mSaveImageThread.isFin = true;
			}
		}
	};
	boolean isStart = false;
	private char showPlace;
	/** Path of saving picture.*/
	private String mPicDir = null;
	/** Path of saving video.*/
	private String mVideoDir = null;
	/** Video recorder.*/
	private MediaRecorder mMediaRecorder = null;
	private int mCameraW;
	private int mCameraH;
	private Bitmap bitmap = null;
	private Dialog mDlg = null;
	private SurfaceHolder mHolder = null;
	private android.hardware.Camera mCamera = null;
	/** The looper the camera delivers its callbacks on: the opening thread's, else the main one. */
	private Looper mCallbackLooper = null;
	
	private volatile SaveImageThread mSaveImageThread;
	
	/**
	 * 
	 * @param context
	 */
	public Camera(Context context, Boolean isOnDlg, int w, int h) 
	{
		// Init order: the holder callback is set up before the dialog adds this view as its
		// content.
		super(context);
		
		Log.i(TAG, "camera("+isOnDlg+","+w+","+h+")");
		
		mCameraW = w;
		mCameraH = h;
		fileCfg = new FileCfg();
		
		doSomeInit(context);
		
		// showPlace is only set when isOnDlg is true. Otherwise it stays 0 until setShowPlace is
		// called.
		if(isOnDlg){
			initDialog(context);
			/* Init show place if using showpreview(). */
			showPlace = SP_DIALOG;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		Log.i(TAG, "------>camera onTouchEvent start");
		
		if(cameraTouchEvent != null)
		{
			String msg = String.format("[Touch-Position]:(%f, %f)", event.getX(), event.getY());
			Log.i(TAG, "------>msg:"+msg);
			cameraTouchEvent.runModuleStateHandler(CameraTouchEvent.Module.Touch, msg);
		}
		
		Log.i(TAG, "------>camera onTouchEvent end");

		// Always returns true so that later move and up events of the same gesture are still
		// delivered to this view.
		return true;
	}
	public void setCameraTouchEvent(CameraTouchEvent listen){
		cameraTouchEvent = listen;
	}
	
	/**
	 * 
	 * @category Resource: Path of saving pictures/video.
	 * 			 who to use: Constructor.
	 * @param context
	 */
	private void doSomeInit(Context context)
	{
		//得到SurfaceHolder对象
		mHolder = getHolder();  
		//设置SurfaceHolder的回调和类型(PUSH_BUFFERS)
		mHolder.addCallback(this);  
		// Push-buffer surfaces are what camera preview needs on early platform versions. Later
		// versions ignore this setting.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		//是否有SD卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))   
		{  
			// Without mounted external storage both dirs stay null, and checkExternalStorage then
			// returns false.
			mPicDir = getSDCardPath();
			mVideoDir = getSDCardPath();
		}  
	}
	
	/**
	 * 获取SD卡路径
	 * 
	 * @return String
	 */ 
	private String getSDCardPath(){   
		File sdcardDir = Environment.getExternalStorageDirectory();

		// The trailing separator lets a bare file name be appended directly, as startRecord and
		// SaveImageThread do.
		return sdcardDir.getAbsolutePath()+File.separator;   
	} 
	
	/**
	 * 
	 * @category Resource: This is initial of dialog which using for preview.
	 * 			 Who to use: Constructor.
	 * @param context
	 */
	private void initDialog(Context context)
	{
		//for showing preview on the whole screen.
		mDlg = new Dialog(context);
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT, 1));
		// This view becomes the whole dialog content, so the preview fills the dialog.
		ll.addView(this);
		mDlg.setContentView(ll);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	/**
	 * 
	 * @category Resource: Open camera.
	 * 			 who to use: customer.
	 * @category open a camera
	 * @return  true ->success
	 * 			false -> failure
	 */
	public boolean openCamera()
	{
		return openCamera(0); // default CAMERA_FACING_BACK.
	}
	
	/**
	 * 
	 * @category Resource: Open a camera and choose front camera or back camera,
	 * 			 available in sdk version>=9.
	 * 			 who to use: customer.
	 * @param cameraId  CAMERA_FACING_BACK:0; CAMERA_FACING_FRONT:1
	 * @return   true ->success
	 * 			false -> failure
	 */
	public boolean openCamera(int cameraId)
	{
		Log.i(TAG, "openCamera("+cameraId+")...");
		
		// openCamera must succeed before startPreview or the picture calls, because they use
		// mCamera.
		mCamera = android.hardware.Camera.open(cameraId);
		mCallbackLooper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		
		if (mCamera == null)
		{
			Log.i(TAG, "camera return null");
			return false;
		}
		else
		{
			Log.i(TAG, "open camera success");
			return true;
		}
	}
	
	/**
	 * 
	 * @category Resource: Open a camera to show preview,it will open motored flash
	 * 			 if the isFlash para is true, otherwise it will not open motored flash.
	 * 			 who to use: customer.
	 * @param isFlash  true -> open motored flash
	 * 				   false -> not open motored flash
	 */
	public void startPreview(boolean isFlash)
	{
		// The dialog is shown before the preview display is attached, so the surface is placed in
		// a visible window.
		if(mDlg != null && showPlace == SP_DIALOG){
			mDlg.show();
		}
		
		initCamera(isFlash);
		
		try {
			// Needs a camera from openCamera. initCamera above also reads mCamera's parameters.
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if (mCamera != null)
		{
			mCamera.startPreview();
		}
		
		isStart = true;
	}
	
	
	/**
	 * 
	 * @category Resource: Open a camera to show preview,it will open motored flash.
	 * 			 who to use: customer.
	 */
	public void startPreview()
	{
		startPreview(true);
	}

	private void initCamera(boolean isFlash)
	{
		Log.i(TAG, "initCamera("+isFlash+")...");
		
		// The picture size is fixed at 320x240 whatever w and h are. Only the preview size follows
		// them.
		Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.set("jpeg-quality", 100);  
		
		//check whether is PORTRAIT or LANDSCAPE
		Size supportedPreviewSize = getFitSupportedPreviewSize(mCameraW, mCameraH);
		
		// With no fitting size the camera keeps its default preview size.
		if(supportedPreviewSize != null){
			Log.i(TAG, "supportedPreviewSize.width:"+supportedPreviewSize.width);
			Log.i(TAG, "supportedPreviewSize.height:"+supportedPreviewSize.height);
			parameters.setPreviewSize(supportedPreviewSize.width, supportedPreviewSize.height);
		}
		
		parameters.setPictureSize(320, 240);
		
		// setParameters rejects a flash or focus mode that the camera does not support.
		List<String> flashModes = parameters.getSupportedFlashModes();
		if(isFlash && flashModes != null && flashModes.contains(Parameters.FLASH_MODE_ON)){
			parameters.setFlashMode(Parameters.FLASH_MODE_ON);//flash on
		}

		List<String> focusModes = parameters.getSupportedFocusModes();
		if(focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
			parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		
		mCamera.setParameters(parameters);
	}
	
	public void cameraOn(boolean isOpen){
	}
	
	/**
	 * @category Resource: Taking pictures and save image as .jpg format, picture
	 * 			 will be saved on the path which had assigned.
	 * 	    		picture path + yyyyMMddhhmmss.jpg
	 *	 		who to use: customer.
	 */
	public void takePicture()
	{
		Log.i(TAG, "takePicture...");
		
		// Cleared first so the wait loop below cannot finish on the previous shot's thread, whose
		// isFin may already be true.
		mSaveImageThread = null;
		
		if (mCamera != null)
		{
			Log.i(TAG, "call mCamera.takePicture");
			mCamera.takePicture(mShutterCallback, myRawCallback, mPictureCallback);
		}
		else
		{
			return;
		}
		
		// Blocks in 50 ms steps until the JPEG callback has run and, when saving, the file is
		// written. Returns at once if there is no camera, or on the thread that delivers the
		// camera's callbacks, which would otherwise wait for itself (poll isTakePicFin there).
		while(Looper.myLooper() != mCallbackLooper && (mSaveImageThread == null || !mSaveImageThread.isFin)){ 
			try {  
				Thread.sleep(50); 
			} catch (InterruptedException e) {  
				e.printStackTrace();  
			} 
		}
	}
	public void takePicture(boolean isSave){
		// isSavePic stays set for later calls without the flag, including the asynchronous ones.
		isSavePic = isSave;
		takePicture();
	}
	public boolean isTakePicFin(){
		return (mSaveImageThread != null && mSaveImageThread.isFin);
	}
	/**
	 * Returns at once. Callers poll isTakePicFin, which is false until the JPEG callback has
	 * created the save thread.
	 */
	public void asynTakePicture(){
		mSaveImageThread = null;
		
		if (mCamera != null)
		{
			mCamera.takePicture(mShutterCallback, myRawCallback, mPictureCallback);
		}
	}
	public void asynTakePicture(boolean isSave){
		isSavePic = isSave;
		asynTakePicture();
	}
	
	/**
	 * 
	 * @category Resource: Stop preview.
	 * 			 who to use: customer.
	 */
	public void stopPreview()
	{
		if(mDlg != null && showPlace == SP_DIALOG){
			mDlg.dismiss();
		}
		
		if (mCamera != null)
		{
			Log.i(TAG, "stop preview");
			mCamera.stopPreview();
		}
		
		isStart = false;
	}

	/**
	 * 
	 * @category Resource: Close camera.
	 * 			 who to use: customer.
	 */
	public void closeCamera()
	{
		if(mCamera != null)
		{
			Log.i(TAG, "close camera");
			mCamera.release();
			// Nulled so that repeated calls, and the null checks in stopPreview and the picture
			// calls, see the camera as gone.
			mCamera = null;
		}
	}

	//for recording video.
	public boolean startRecord()
	{
		boolean isOK = true;
		
		//if pic path is exists, or create a dir
		if(fileCfg.isExists(mPicDir) || fileCfg.mkDir(mPicDir))
		{
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.reset();
			// A camera held by openCamera must be unlocked and handed to the recorder, else start
			// fails.
			if(mCamera != null){
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
			// MediaRecorder requires this order: sources, then output format, then encoders, size
			// and rate, then output file, then prepare and start.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			//设置要捕获视频的宽和高    
			mMediaRecorder.setVideoSize(320, 240);  
			mMediaRecorder.setVideoFrameRate(15);//每秒15帧
			//设置输出文件
			
			String videoName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".mp4";			
			String videoFilePath = mPicDir+videoName;
			mMediaRecorder.setOutputFile(videoFilePath);

			try {
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			} catch (IOException e) {
				isOK = false;
				Log.e("Camera.java[startRecord]", e.getMessage());
				e.printStackTrace();
				// The unprepared recorder is released, and a camera it was handed is taken back.
				mMediaRecorder.release();
				mMediaRecorder = null;
				if(mCamera != null){
					mCamera.lock();
				}
			}
		}
		else
			isOK = false;

		return isOK;
	}
	public boolean stopRecord()
	{
		// With no recorder running this returns true. If stop throws, the recorder is neither
		// released nor cleared.
		boolean isOK = true;
		
		if (mMediaRecorder != null)
		{
			try  
			{  
			    mMediaRecorder.stop();  
			    mMediaRecorder.release();  
			    mMediaRecorder = null;
			} catch (IllegalStateException e)  
			{  
			    Log.e("Camera.java[stopRecord]", e.getMessage()); 
			    e.printStackTrace();  
			    isOK = false;
			} 
		}
		
		return isOK;
	}
	
	/**
	 * 
	 * @category Resource: who to use: customer.
	 */
	public boolean checkExternalStorage()
	{
		if(mPicDir != null && mVideoDir != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Set show place of camera preview, only two choice:dialog | view
	 * @param sp SP_DIALOG or SP_VIEW
	 */
	public void setShowPlace(char sp){
		showPlace = sp;
	}
	/**
	 * 在较小的一边上（宽或高）选出比原尺寸小且最接近的预览尺寸
	 * @param surfaceWidth	需要被进行对比的原宽
	 * @param surfaceHeight	需要被进行对比的原高
	 * @return	最接近的尺寸，没有合适的返回null
	 */
	private Size getFitSupportedPreviewSize(int surfaceWidth, int surfaceHeight)
	{
		// Only the smaller side is compared. With equal sides the width is used.
		int shorterSide = surfaceWidth;

		if(surfaceWidth < surfaceHeight){
			shorterSide = surfaceWidth;
		}
		else {
			shorterSide = surfaceHeight;
		}
		
		// Picks the supported size closest below the surface on that side, within 999 px. Example:
		// width 480 with widths 640, 352 and 320 gives differences -160, 128 and 160, so 352 is
		// chosen. An equal width gives 0 and is skipped.
		int mostFitNum = 1000;
		
		boolean isPortrait = shorterSide==surfaceWidth?true:false;
		Size fitSize = null;
		
		Parameters cp = mCamera.getParameters();
		List<Size> previewSizes = cp.getSupportedPreviewSizes();
		
		for(Size s:previewSizes)
		{
			if(isPortrait)
			{
				int num = surfaceWidth-s.width;
				
				if(num>0 && num<mostFitNum)
				{
					mostFitNum = num;
					fitSize = s;
				}
			}
			else
			{
				int num = surfaceHeight-s.height;
				
				if(num>0 && num<mostFitNum)
				{
					mostFitNum = num;
					fitSize = s;
				}
			}
		}
		
		return fitSize;
	}
	/**
	 * 设置存图路径
	 * @param 	path
	 */
	public void setPicSavePath(String path)
	{
		mPicDir = path;
	}

	/**
	 * 获取支持的图片格式
	 */
	private List<Integer> getSupportedPictureFormats()
	{
		Parameters cp = mCamera.getParameters();
		return cp.getSupportedPictureFormats();
	}
	/**
	 * 检测设备是否支持摄像头<br/>
	 * Check if this device has a camera 
	 */
	private boolean checkCameraHardware(Context context)
	{
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			Log.i(TAG, "camera is exists");
			// this device has a camera
			return true;
		} 
		else
		{
			Log.i(TAG, "camera is not exists");
			// no camera on this device
			return false;
		}
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public int getNumberOfCameras()
	{
		return android.hardware.Camera.getNumberOfCameras();
	}
	
	class SaveImageThread extends Thread
	{
		private Bitmap bitmap;
		private volatile boolean isFin = false;
		
		public SaveImageThread(Bitmap bitmap)
		{
			this.bitmap = bitmap;
		}
		
		@Override
		public void run() {
			if(!fileCfg.isExists(mPicDir))
			{
				fileCfg.mkDir(mPicDir);
			}
			
			// The name is 14 digits plus .jpg and unique only to the second. hh is the 12-hour
			// field.
			String picName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";			
			String picFilePath = mPicDir+picName;
			File fPic = new File(picFilePath);
			
			try
			{
				Log.i(TAG, "create camera "+fPic.getAbsolutePath()+" :"+fPic.createNewFile());
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fPic));
				// The camera's quality-100 JPEG is decoded and written again at quality 50.
				bitmap.compress(CompressFormat.JPEG, 50, bos);
				bos.flush();
				bos.close();
			}
			catch (IOException e) 
			{
				Log.e("Camera Log", "Save Pic Failed"+e.getMessage());
			}
			finally
			{			
				// Taking a picture stops the preview, so it is restarted here even when saving
				// failed.
				mCamera.startPreview();
				postInvalidate();
			}
			//saving finished
			isFin = true;
		}
		
	}
}
