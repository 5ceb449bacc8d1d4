/*
 * Delegates GL surface callbacks to NativeLib and keeps the surface size in static fields. onTouch
 * uses that size to turn pixel coordinates into fractions of the surface. For example, x = 540 on
 * a 1080-wide surface becomes 0.5.
 */
package es.no2.no2gl;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MainRenderer implements GLSurfaceView.Renderer {
        
    static public float w;
    static public float h;

    public static void onTouch(int action,int pid,float x,float y) {
        // Only DOWN, MOVE, UP and CANCEL are forwarded. Any other action code is dropped.
        if (action==MotionEvent.ACTION_DOWN) NativeLib.touchBegan(pid, x/w, y/h);
        else if (action==MotionEvent.ACTION_MOVE) NativeLib.touchMoved(pid, x/w, y/h);
        else if (action==MotionEvent.ACTION_UP) NativeLib.touchEnded(pid, x/w, y/h);
        else if (action==MotionEvent.ACTION_CANCEL) NativeLib.touchCancelled(pid, x/w, y/h);
    }

    public void onDrawFrame(GL10 gl) {
        NativeLib.frame();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The GL handle is stored again on every resize as well as on creation.
        NativeLib.glContext=gl;
        w = width;
        h = height;
        NativeLib.resize(width,height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NativeLib.glContext=gl;
        NativeLib.init();
    }
}
