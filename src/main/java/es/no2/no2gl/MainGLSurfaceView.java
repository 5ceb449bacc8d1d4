/*
 * Owns a MainRenderer and turns touch events into MainRenderer.onTouch calls that run on the GL
 * thread through queueEvent. On the first touch it looks up the multi-pointer MotionEvent methods
 * by reflection and caches the result, so the lookup is not repeated. When both getPointerCount
 * and getPointerId are found, one runnable is queued per pointer. Each runnable carries the
 * pointer's id, position and a DOWN, UP or MOVE action. If the lookup failed, or a reflective call
 * throws, it falls back to a single pointer with id 0: each historical point is sent as a MOVE,
 * followed by the current action. Commands are queued on the same thread, so they stay in order
 * with touches.
 */
package es.no2.no2gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Method;

class MainGLSurfaceView extends GLSurfaceView {
    public MainRenderer mRenderer;
    
    private Method mGetPointerCount;
    private Method mGetPointerId;
    private Method mGetX;
    private Method mGetY;
    
    /**
     * Set after the first lookup even when it fails, so a missing method is never searched for
     * again.
     */
    private boolean methodCache=false;

    static final private Class<?>[] mGetPointerIdSignature = new Class[] {
        Integer.TYPE
    };
    
    /**
     * One reusable argument array is shared by all reflective calls. It is filled with the pointer
     * index just before each invoke.
     */
    private Object[] mGetPointerIdArgs = new Object[1];
        

    public MainGLSurfaceView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mRenderer = new MainRenderer();
        setRenderer(mRenderer);
    }
    	
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (methodCache==false) {
            try {
                mGetPointerCount=event.getClass().getMethod("getPointerCount");
                mGetPointerId=event.getClass().getMethod("getPointerId",mGetPointerIdSignature);
                mGetX=event.getClass().getMethod("getX",mGetPointerIdSignature);
                mGetY=event.getClass().getMethod("getY",mGetPointerIdSignature);
            } catch (final NoSuchMethodException e) {
                // Clearing these two fields switches every later event to the single-pointer
                // fallback.
                mGetPointerId=null;
                mGetPointerCount=null;
            }
            methodCache=true;
        }
    	
        if (mGetPointerId!=null && mGetPointerCount!=null) {
            try {
                final int action=event.getAction();
                final int actionCode=action&MotionEvent.ACTION_MASK;
                                        
                // Boxed Integer and Float results are unboxed at once. The final locals give each
                // queued runnable its own copy, unaffected by later events.
                final int count=(Integer)mGetPointerCount.invoke(event);
                                                
                for (int i=0;i<count;i++) {                    
                    mGetPointerIdArgs[0]=i;
                    final int pointerIndex=i;
                    final int pointerId=(Integer)mGetPointerId.invoke(event,mGetPointerIdArgs);
                    
                    final float x=(Float)mGetX.invoke(event,mGetPointerIdArgs);
                    final float y=(Float)mGetY.invoke(event,mGetPointerIdArgs);

                    // The index bits are shifted down, e.g. action 0x0105 gives pointerShift 1 and
                    // actionCode 5 (ACTION_POINTER_DOWN). The result is compared with each
                    // pointer's index.
                    final int pointerShift=action>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    
                    queueEvent(new Runnable(){
                         public void run(){                    
                            // Only the pointer whose index matches the one encoded in the action
                            // goes down or up. Every other pointer in that event is reported as a
                            // move.
                            if (actionCode==MotionEvent.ACTION_POINTER_DOWN) {
                                if (pointerShift==pointerIndex) {
                                    MainRenderer.onTouch(MotionEvent.ACTION_DOWN, pointerId, x, y);
                                } else {
                                    MainRenderer.onTouch(MotionEvent.ACTION_MOVE, pointerId, x, y);
                                }
                            } else
                            if (actionCode==MotionEvent.ACTION_POINTER_UP) {
                                if (pointerShift==pointerIndex) {
                                    MainRenderer.onTouch(MotionEvent.ACTION_UP, pointerId, x, y);
                                } else {
                                    MainRenderer.onTouch(MotionEvent.ACTION_MOVE, pointerId, x, y);
                                }
                            } else {
                                // Plain DOWN, MOVE, UP and CANCEL codes go to every pointer
                                // unchanged.
                                MainRenderer.onTouch(actionCode, pointerId, x, y);
                            }                    
                        }
                    });
                }
                
                // Returning true claims the gesture, so later events of the stream keep arriving
                // here.
                return true;
            } catch (final Exception e) {
                // fall thru
            }
        }
        // The fallback reports batched intermediate points first, in order, so the native side
        // sees the path before the final action.
        final int n=event.getHistorySize();    
        for (int i=0;i<n;i++) {
            final float x=event.getHistoricalX(i);
            final float y=event.getHistoricalY(i);
            queueEvent(new Runnable(){
                 public void run(){
                    MainRenderer.onTouch(MotionEvent.ACTION_MOVE, 0, x, y);
                }
            });
        }
        final int action=event.getAction();
        final float x=event.getX();
        final float y=event.getY();
        queueEvent(new Runnable(){
             public void run(){
                MainRenderer.onTouch(action, 0, x, y);
            }
        });
        return true;        
    }

    public void sendCommand(final int aCmd) {
    	// Commands without data send 0 as their data value.
    	sendCommand(aCmd,0);
    }
    
    public void sendCommand(final int aCmd, final int aData) {
    	queueEvent(new Runnable() {
             public void run() {
            	NativeLib.sendCommand(aCmd,aData);
            }
        });
    }
}
