/*
 * Full-screen test view that shows live data from five sensors: a ball that rolls with
 * accelerometer tilt, a compass dial with orientation and magnetic needles, and a text line for
 * each reading. Sensor callbacks write the reading fields and the ball position, and a separate
 * render thread reads them on each frame to redraw the surface. Surface callbacks drive the
 * lifecycle: surfaceCreated draws once, registers the sensors and starts the thread, and
 * surfaceDestroyed stops the thread and unregisters the listener.
 */
package com.test.sensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SensorTest extends SurfaceView implements SurfaceHolder.Callback, Runnable,SensorEventListener {
	/**
	 * Minimum frame time in milliseconds; run waits until more than this has passed since each
	 * frame began.
	 */
	public static final int TIME_IN_FRAME  = 50;
	
	final int pointViewLeft = 0;
	final int pointViewTop = 0;
	/**
	 * View width and height supplied by the constructor; pointViewLeft and pointViewTop fix the
	 * origin at 0.
	 */
	int pointViewRight = 0;
	int pointViewBottom= 0;
	/**
	 * Ball radius and compass radius, both derived in the constructor.
	 */
	int circle =0, compassR = 0;
	
	Paint accelerometerPaint = null, magneticPaint = null, orientationPaint = null, bgCompassPaint = null, mBgPaint=null;
	
	SurfaceHolder mSurfaceHolder = null;
	Canvas mCanvas = null;
	boolean mIsRunning = false;
	
	SensorManager mSensorMgr = null;
	Sensor sensorAccelerometer = null;
	Sensor sensorOrientation = null;
	Sensor sensorMagnetic = null;
	Sensor sensorLight = null;
	Sensor sensorProximity = null;
	
	float mPosX=0,mPosY=0;
	float accelerometerValueX=0, accelerometerValueY=0, accelerometerValueZ=0;
	float orientationValueX=0, orientationValueY=0,orientationValueZ=0;
	float magneticValueX=0, magneticValueY=0, magneticValueZ = 0;
	float brightnessValue=0, proximityValue=0;
	
	public SensorTest(Context context,int pvr,int pvb) {
		super(context);
		this.pointViewRight = pvr;
		this.pointViewBottom = pvb;
		// For a 480 x 800 view, circle = 16 and compassR = min(480, 800)/3 = 160, and the ball
		// starts at (240, 400).
		this.circle = this.pointViewRight/30;
		if(pvr>pvb){
			this.compassR = pvb/3;
		}else{
			this.compassR = pvr/3;
		}
		
		this.mPosX = this.pointViewRight/2;
		this.mPosY = this.pointViewBottom/2;
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		this.mSurfaceHolder = this.getHolder();
		this.mSurfaceHolder.addCallback(this);
		
		//paint
		this.accelerometerPaint = new Paint();
		this.accelerometerPaint.setColor(Color.BLUE);
		
		this.mBgPaint = new Paint();
		this.mBgPaint.setColor(Color.YELLOW);
		
		this.bgCompassPaint = new Paint();
		this.bgCompassPaint.setColor(Color.GRAY);
		
		this.orientationPaint = new Paint();
		this.orientationPaint.setColor(Color.GREEN);
		
		this.magneticPaint = new Paint();
		this.magneticPaint.setColor(Color.RED);
		
		//sensor
		this.mSensorMgr =(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}

	private void Draw() {
		// Each frame repaints the whole background first, so nothing from the previous frame
		// remains.
		this.mCanvas.drawRect(this.pointViewLeft, this.pointViewTop, this.pointViewRight, this.pointViewBottom,this.mBgPaint);
		// The dial's centre is (pointViewRight - compassR, compassR), so the dial touches the top
		// and right edges; in the 480 x 800 example the centre is (320, 160).
		this.mCanvas.drawCircle(this.pointViewRight-this.compassR, this.compassR, this.compassR, this.bgCompassPaint);
		this.mCanvas.save();
		// Rotates the canvas by minus the azimuth about the dial centre, so the green line, drawn
		// from the centre straight up to y = 0, turns opposite to the device heading.
		this.mCanvas.rotate(-this.orientationValueX,this.pointViewRight-this.compassR, this.compassR);
		this.mCanvas.drawLine(this.pointViewRight-this.compassR, this.compassR, this.pointViewRight-this.compassR, 0,this.orientationPaint);
		// This rotation adds to the previous one because the canvas is not restored in between, so
		// the red line's total rotation is 180 - orientationValueX - magneticValueX degrees.
		this.mCanvas.rotate(-this.magneticValueX+180,this.pointViewRight-this.compassR, this.compassR);
		this.mCanvas.drawLine(this.pointViewRight-this.compassR, this.compassR, this.pointViewRight-this.compassR, 0,this.magneticPaint);
		// restore undoes both rotations before the ball and text are drawn.
		this.mCanvas.restore();
		this.mCanvas.drawCircle(this.mPosX, this.mPosY, this.circle,this.accelerometerPaint);
		// Text rows are spaced 20 px apart starting at y = 20, each coloured with its sensor's
		// paint.
		this.mCanvas.drawText("AccelerometerX:"+this.accelerometerValueX, 0, 20,this.accelerometerPaint);
		this.mCanvas.drawText("AccelerometerY:"+this.accelerometerValueY, 0, 40,this.accelerometerPaint);
		this.mCanvas.drawText("AccelerometerZ:"+this.accelerometerValueZ, 0, 60,this.accelerometerPaint);
		
		this.mCanvas.drawText("OrientationX:"+this.orientationValueX, 0, 80,this.orientationPaint);
		this.mCanvas.drawText("OrientationY:"+this.orientationValueY, 0, 100,this.orientationPaint);
		this.mCanvas.drawText("OrientationZ:"+this.orientationValueZ, 0, 120,this.orientationPaint);
		
		this.mCanvas.drawText("MagneticX:"+this.magneticValueX, 0, 140,this.magneticPaint);
		this.mCanvas.drawText("MagneticY:"+this.magneticValueY, 0, 160,this.magneticPaint);
		this.mCanvas.drawText("MagneticZ:"+this.magneticValueZ, 0, 180,this.magneticPaint);
		
		this.mCanvas.drawText("Proximity:"+this.proximityValue, 0, 200,this.accelerometerPaint);
		this.mCanvas.drawText("Light::"+this.brightnessValue, 0, 220,this.orientationPaint);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
			this.accelerometerValueX = event.values[0];
			this.accelerometerValueY = event.values[1];
			this.accelerometerValueZ = event.values[2];
			// Tilt moves the ball 2 px per m/s^2: x = 1.5 shifts it 3 px left, and y = 1.5 shifts
			// it 3 px down.
			this.mPosX -= this.accelerometerValueX*2;
			this.mPosY += this.accelerometerValueY*2;
			
			// Clamps the centre so the whole ball stays on screen; with circle = 16 and a width of
			// 480, x is kept in [16, 464].
			if(this.mPosX<this.circle){
				this.mPosX = this.circle;
			}else if(this.mPosX>this.pointViewRight-this.circle){
				this.mPosX = this.pointViewRight-this.circle;
			}
			
			if(this.mPosY<this.circle){
				this.mPosY = this.circle;
			}else if(this.mPosY>this.pointViewBottom-this.circle){
				this.mPosY = this.pointViewBottom-this.circle;
			}
		}
		
		if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){
			this.orientationValueX = event.values[0];
			this.orientationValueY = event.values[1];
			this.orientationValueZ = event.values[2];
		}
		
		if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
			this.magneticValueX = event.values[0];
			this.magneticValueY = event.values[1];
			this.magneticValueZ = event.values[2];
		}
		
		if(event.sensor.getType()==Sensor.TYPE_PROXIMITY){
			this.proximityValue = event.values[0];
		}
		
		if(event.sensor.getType()==Sensor.TYPE_LIGHT){
			this.brightnessValue = event.values[0];
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void run() {
		while(mIsRunning){
			long startTime = System.currentTimeMillis();
			synchronized(this.mSurfaceHolder){
				this.mCanvas = this.mSurfaceHolder.lockCanvas();
				// lockCanvas returns null when the surface is not ready, in which case the frame
				// is skipped.
				if(this.mCanvas!=null){
					this.Draw();
					this.mSurfaceHolder.unlockCanvasAndPost(this.mCanvas);
				}
			}
			long endTime = System.currentTimeMillis();
			int diffTime = (int)(endTime-startTime);
			// Spins with Thread.yield until more than TIME_IN_FRAME ms have passed since the frame
			// began, which holds the loop to just under 20 frames per second.
			while(diffTime<=TIME_IN_FRAME){
				diffTime = (int)(System.currentTimeMillis()-startTime);
				Thread.yield();
			}
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Draws one frame before the render thread exists, then registers the sensors and starts
		// the loop.
		this.mCanvas = this.mSurfaceHolder.lockCanvas();
		if(this.mCanvas!=null){
			this.Draw();
			this.mSurfaceHolder.unlockCanvasAndPost(this.mCanvas);
		}
		this.registerSensors();
		this.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		//surface changed
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the loop flag lets the thread exit after its current frame.
		this.stop();
		this.unregisterSensors();
	}
	
	public void start(){
		// The flag check keeps a second render thread from starting while one is running.
		if(!mIsRunning){
			mIsRunning = true;
			new Thread(this).start();
		}
	}
	
	public void stop(){
		mIsRunning = false;
		// Unregistering this listener removes it from every sensor it was registered for.
		if(mSensorMgr!=null) mSensorMgr.unregisterListener(this);
	}
	
	/*********************register local sensor*************************/
	private void accelerometerRegister() {
		this.sensorAccelerometer = this.mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.mSensorMgr.registerListener(this, this.sensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	private void orientationRegister() {
		this.sensorOrientation = this.mSensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		this.mSensorMgr.registerListener(this, this.sensorOrientation, SensorManager.SENSOR_DELAY_GAME);
	}

	private void magneticRegister() {
		this.sensorMagnetic = this.mSensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		this.mSensorMgr.registerListener(this, this.sensorMagnetic, SensorManager.SENSOR_DELAY_GAME);
	}
	
	private void lightRegister(){
		this.sensorLight = this.mSensorMgr.getDefaultSensor(Sensor.TYPE_LIGHT);
		this.mSensorMgr.registerListener(this, this.sensorLight, SensorManager.SENSOR_DELAY_GAME);
	}
	
	private void proximityRegister(){
		this.sensorProximity = this.mSensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		this.mSensorMgr.registerListener(this, this.sensorProximity, SensorManager.SENSOR_DELAY_GAME);
	}

	public void registerSensors() {
		// All sensors share this listener and the SENSOR_DELAY_GAME rate; onSensorChanged tells
		// them apart by type.
		this.accelerometerRegister();
		this.orientationRegister();
		this.magneticRegister();
		this.magneticRegister();
		this.lightRegister();
		this.proximityRegister();
	}

	public void unregisterSensors() {
		this.mSensorMgr.unregisterListener(this);
	}

}
