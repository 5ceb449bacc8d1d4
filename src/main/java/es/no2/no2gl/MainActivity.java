/*
 * Hosts a native GL program and forwards Android lifecycle, sensor, key and command traffic to
 * NativeLib. The three-argument onCreate stores the activity and asset manager in NativeLib, calls
 * bootstrap, and then sets the orientation from NativeLib.landscape. Only after that does it
 * inflate the given layout and find the GL view by id. Every method that uses mGLView needs that
 * onCreate to have run first. Back-key presses, commands and notifications are wrapped in
 * runnables and queued on the GL view's render thread rather than run on the UI thread.
 */
package es.no2.no2gl;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class MainActivity extends Activity implements SensorEventListener {


	/**
	 * Null until the three-argument onCreate finds it in the layout.
	 */
	private MainGLSurfaceView mGLView;
	final Handler mHandler = new Handler();

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public void onSensorChanged(SensorEvent event) {
    	// Each axis is divided by standard gravity, so a device lying flat reports about 1.0
    	// instead of 9.81 on the axis facing up.
    	NativeLib.accelerometerEvent(event.values[0] / SensorManager.GRAVITY_EARTH,
				event.values[1] / SensorManager.GRAVITY_EARTH,
				event.values[2] / SensorManager.GRAVITY_EARTH);
    }

    protected void onCreate(Bundle savedInstanceState, int nLayout, int glViewId ) {
		super.onCreate(savedInstanceState);

        NativeLib.app=this;
        NativeLib.assetManager= getAssets();
        // Runs before the orientation check because bootstrap can set NativeLib.landscape.
        NativeLib.bootstrap();

		if(NativeLib.landscape) {
			// Releases before Gingerbread lack the sensor-following orientation constants, so they
			// get a fixed landscape or portrait instead.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}
		else {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		setContentView(nLayout);	
		mGLView = findViewById(glViewId);
	}

	@Override
	protected void onPause() {
		// The native side is paused before the GL view stops its render thread.
		NativeLib.pause();
		NativeLib.onPause();
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NativeLib.onResume();
		mGLView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Native teardown happens only when the activity is really finishing, not when it is
		// recreated, for example after a configuration change.
		if (isFinishing()) {
			NativeLib.destroy();
			NativeLib.soundRelease();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean tEventHandled = false;
	    // The back key is consumed, so the activity does not close by itself. The native code
	    // decides what back means, and other keys return false.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        mGLView.queueEvent(new Runnable() {
	            public void run() {
	            	NativeLib.sendBackKey();
	            }
	        });
	        tEventHandled = true;
	    }
	    return tEventHandled;
	}


    public void preloadFullScreen() {
	}

    public void showBanner() {
	}

   public void hideBanner() {
	}

    public void statsReportPageView(String page) {
	}

    public void statsReportLogEvent(String event) {
	}

    public void showFullScreen(int i) {
    	// The full-screen index is passed on unchanged as a command code.
    	sendCommand(i);
	}
    
    public void sendCommand(final int aCmd) {
    	mGLView.sendCommand(aCmd);
    }
      
    public void sendCommand(final int aCmd, final int aData) {
    	mGLView.sendCommand(aCmd,aData);
    }

    public void notificationPost(final String name, final String json) {
    	mGLView.queueEvent(new Runnable() {
    		public void run() {
    			NativeLib.notificationPost(name, json);
    		}
    	});
    }
}
