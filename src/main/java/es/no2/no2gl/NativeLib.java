/*
 * Connects a native engine with Android. Static native methods pass touch, resize, frame,
 * accelerometer, lifecycle, back-key and command events into the library loaded when the class is
 * initialised. Static Java methods give the engine texture creation from assets or rendered text,
 * audio, preferences, battery and sensor state, alerts and text assets. All state lives in static
 * fields, so app, assetManager and glContext must be assigned before the methods that use them
 * run. UI work is posted through app.mHandler. The sound pool and media player are created lazily
 * and freed by soundRelease or stop_music.
 */
package es.no2.no2gl;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class NativeLib {
    static {
        // Runs once during class initialisation, so the native methods below are bound before any
        // of them can be called; if the library cannot be found, initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("nativesrc");
    }
    
    /**
     * The activity used for assets, preferences, system services, intents and posting UI work;
     * every method that dereferences it needs it assigned first.
     */
    public static MainActivity app;
    private static final String TAG = "NativeLib";
    // Volume
    public static float musicVolume = 1;
    /**
     * soundVolume scales both channels in play_sound, while musicVolume is applied when the player
     * is created and again by setMusicVolume.
     */
    public static float soundVolume = 1;
    // Music
    public static MediaPlayer mediaPlayer;
    /**
     * Only preload_sound and play_music read this field; load_texture and load_text_file ask app
     * for its assets on each call instead.
     */
    public static AssetManager assetManager;
    // Loaded sound ids by asset
    public static HashMap<String, Integer> mSoundPoolMap;
    // Sound
    public static SoundPool mSoundPool;
    
    /** The Opengl ES context */
    public static GL10 glContext;
    
    // Touches
    public native static void touchBegan(int id,float x,float y);
    public native static void touchMoved(int id,float x,float y);
    public native static void touchEnded(int id,float x, float y);
	public native static void touchCancelled(int id,float x, float y);
    
    // GL
    public native static void resize(int width, int height);
	public native static void frame();
	
	// Accelerometer
	static SensorManager mSensorManager;
	/**
	 * mAccelerometer is non-null only between a start_accelerometer that found a sensor and
	 * stop_accelerometer, and onResume and onPause test it to decide whether to register the
	 * listener again.
	 */
	static Sensor mAccelerometer;
	public native static void accelerometerEvent(float x,float y,float z);
	
	public native static void sendCommand(int id, int option);
	public native static void init();
	public native static void destroy();
	public native static void pause();
	public native static void bootstrap();
	
	/** Sends the back key event */
	public native static void sendBackKey();
	
	/** Posts a notification, with its data as JSON, to the engine */
	public native static void notificationPost(String name, String json);
	
	/**
	 * force_orientation only stores this flag and logs it; nothing in this class reads the flag.
	 */
	public static boolean landscape;
	public static void force_orientation( boolean forceLandscape ) {
		if( forceLandscape ) {
			Log.v (TAG, "Forcing orientation: landscape");
			landscape = true;
		} else {
			Log.v (TAG, "Forcing orientation: portrait");
			landscape = false;
		}
	}
	
	/** Shows an alerts with a tittle, a text, a command to be sent when the
	 * buttons are clicked, and the labels of the text and buttons */
	public static void show_alert(final String title,final String message,final int command,
			final String buttonLabel,final String button1Label, final String button2Label) {
		// Captured in a final local so the anonymous classes can use the activity when they run
		// later.
		final MainActivity myapp = app;
	    // The dialog is built inside the posted Runnable, so it is created on the handler's thread
	    // and this call returns before the dialog appears.
	    app.mHandler.post(new Runnable() {
	      public void run() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(myapp);
	        builder.setTitle(title);
	        builder.setMessage(message);
	        // Because the dialog cannot be cancelled, it closes only through a button, and each of
	        // those buttons reports a command.
	        builder.setCancelable(false);
	        // Button
	        builder.setNegativeButton(buttonLabel, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	            // Option 0 comes from the negative button, which is always present; the positive
	            // button reports 1 and the neutral button reports 2, all under the same command
	            // id.
	            myapp.sendCommand(command,0);
	          }
	        });
	        // A null label leaves that button out, so its option value is never reported.
	        if (button1Label != null) {
		        builder.setPositiveButton(button1Label, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		              myapp.sendCommand(command,1);
		            }
		          });
	        }
	        if (button2Label != null) {
		        builder.setNeutralButton(button2Label, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		              myapp.sendCommand(command,2);
		            }
		          });
	        }
	        builder.show();
	      }
	    });
	}
	
	/** State of the battery level monitoring system */
	static float batteryLevel = -1;
	/**
	 * batteryLevel stays -1 until a broadcast carries a valid level and scale, and batteryStatus
	 * stays unknown until a broadcast arrives.
	 */
	static int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	static BroadcastReceiver batteryLevelReceiver;
	
	/** Returns the image loaded as an OpenGL texture
	 * Returns 0 if there is a problem */
	public static int load_texture(String pathP) {
		String path;
		int resultId = 0;
		AssetManager assetManager_ = app.getAssets();
		// Any failure while opening, decoding or uploading is caught and logged, and the method
		// then returns 0 instead of a texture name.
		try {
			// Asset paths are relative, so a leading slash is removed: "/img/a.png" opens
			// "img/a.png".
			if (pathP.startsWith("/")) {
				path = pathP.substring(1);
			} else {
				path = pathP;
			}

			InputStream stream = assetManager_.open(path);

			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			
			int[] textures = new int[1];
			// One texture name is generated and bound so that the filter settings and the upload
			// apply to it; only level 0 is uploaded, with linear filtering in both directions.
			glContext.glGenTextures(1, textures, 0);
			resultId = textures[0];
			glContext.glBindTexture(GL10.GL_TEXTURE_2D, resultId);
	        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	        // The bitmap is recycled once texImage2D has copied its pixels into GL.
	        bitmap.recycle();
		} catch (Exception e) {
			Log.v(TAG,"load_texture:fail: "+e);
			resultId = 0;
		}
		return resultId;
	}
	/**
	 * Renders a single line of white anti-aliased text into an alpha-only bitmap padded to
	 * power-of-two sizes, uploads it through glContext, and returns the texture name, both size
	 * pairs and a baseline fraction.
	 */
	public static TextureDesc create_text_texture(
		// font
		String text,
		String familyFont,
		boolean bold,
		float size,
		float scaleX,
		float scaleY) {
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTextSize(size);
		paint.setTypeface(Typeface.create(
				familyFont,bold?Typeface.BOLD:Typeface.NORMAL));
		Rect r = new Rect();
		paint.getTextBounds(text, 0, text.length(), r);
		// The height is the larger of the font size and the measured bounds, so text with short
		// glyphs still gets a full line's height.
		float height = size;
		if( r.height() > size ) {
			height = r.height(); 
		}
		// One pixel is added on each axis because the text is drawn at (1,1). For example, bounds
		// 99.2 wide at scaleX 1 give w = ceil(99.2) + 1 = 101, which pads to tw = 128.
		int w = 1 + (int)Math.ceil(r.width() * scaleX);
		int h = 1 + (int)Math.ceil(height*scaleY);
		int tw = power_of_two(w);
		int th = power_of_two(h);
		Bitmap bitmap = Bitmap.createBitmap(tw,th,Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		// The translation moves the left edge of the ink to x = 0 and pushes the text into the
		// bottom h rows. With th 64, h 40, r.top -30 and scale 1, the offset is 24 + 30 = 54, and
		// the baseline lands at 55 after the 1-pixel draw offset.
		canvas.translate(-r.left*scaleX,(th-h)-r.top*scaleY);
		// The scale is applied after the translation, so the translation is in texture pixels and
		// drawText's coordinates are in font units.
		canvas.scale(scaleX, scaleY);
		canvas.drawText(text, 1, 1, paint);
		TextureDesc result = new TextureDesc();
		int[] textures = new int[1];
		glContext.glGenTextures(1, textures, 0);
		result.name = textures[0];
		glContext.glBindTexture(GL10.GL_TEXTURE_2D, result.name);
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        // clamp to edge in both directions
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        // Clamping keeps linear filtering from blending in texels from the opposite edge of the
        // texture.
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        result.textureWidth = tw;
        result.textureHeight = th;
        // The content sizes are in scaled pixels and leave out the power-of-two padding, so a
        // caller can map only the part of the texture that holds text.
        result.contentWidth = r.width() * scaleX;
        result.contentHeight = height * scaleY;
        // base line
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The baseline is a fraction of the font's line height, measured from the top. With top
        // -40 and bottom 10 it is 40 / 50 = 0.8.
        result.baseLine = -metrics.top / (-metrics.top + metrics.bottom);
		return result;
	}
	
	/** Creates a text texture using the android API */
	public static TextureDesc create_text_texture2(
			// font
			String text,
			String familyFont,
			boolean bold,
			float size,
			// text
			float maxWidth,
			int align,
			int overflow,
			int lineLimit,
			// scale
			float scaleX,
			float scaleY
			) {
		// a line of text being built
		class Line {
			void add(String buffer) {
				this.line.append(buffer);
			}
			/**
			 * The field starts as null, so every new Line is followed by assigning a fresh
			 * StringBuffer before add is called.
			 */
			StringBuffer line;
		}
		// Initial configuration
		Paint paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTextSize(size);
		paint.setTypeface(Typeface.create(
				familyFont,bold?Typeface.BOLD:Typeface.NORMAL));
		// A max width of 0 wraps at the max texture size and fits the widest line
		boolean fitWidth = maxWidth == 0;
		if( fitWidth ) {
			int[] gltex = new int[1];
			glContext.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE,gltex,0);
			maxWidth = gltex[0];
		}
		// alignment in lines
		Line line = null;
		Vector<Line> lines = new Vector<Line>();
		int lineCount = 0;
		// get a space
		String space = " ";
		Rect rspace = new Rect();
		// These bounds are used in place of an empty line's bounds when drawing, so a blank line
		// still gets a usable rectangle.
		paint.getTextBounds(space, 0, 1, rspace);
		float spaceWidth = paint.measureText(space); // width of the space between words
		// Constant variables  
		int start = 0;
		int end = text.length();
		StringBuffer buffer = new StringBuffer();
		line = new Line();
		line.line = new StringBuffer();
		// Split the text into lines
		while (start < end) {
			// line limit
			boolean lastLine = (lineLimit > 0 && lineCount == lineLimit - 1);
			boolean firstWord = true;
			float currentWidth = 0;
			// Fill one line word by word
			for(; start < end ; ) {
				// The buffer is reused for each word, so it is cleared before collecting the next
				// one.
				buffer.setLength(0);
				char ch = text.charAt(start);
				// wordStart lets the fallback branch rewind, so a word that did not fit is read
				// again at the start of the next line.
				int wordStart = start;
				// Create a word by spaces or new line
				for( ; ch != ' ' && ch != '\n' && start < end ; ) {
					// Characters are collected up to a space, a newline or the end; if start
					// already sits on a separator, the word is empty and measures 0.
					buffer.append(ch);
					start++;
					if (start < end) {
						ch = text.charAt(start);
					}
				}
				// Make a word too big
				float widthFontBuffer = paint.measureText(buffer.toString());
				// A first word wider than the line is cut one character at a time until it fits or
				// one character remains, with start moving back for each cut. For "abcdef" ending
				// at 6, keeping "abcd" leaves start at 3, and the later skip step makes the next
				// word begin at 4, which is 'e'.
				if( firstWord && (currentWidth+widthFontBuffer > maxWidth)
					&& !lastLine ) {
					widthFontBuffer = paint.measureText(buffer.toString());
					start--;
					while( widthFontBuffer > maxWidth && buffer.length() > 1 ) {
						buffer.deleteCharAt(buffer.length()-1);
						widthFontBuffer = paint
								.measureText(buffer.toString());
						start--;
					}
				}
				// load up the line; a first word still too wide after the cut stays on its line,
				// unless this is the last line, where the overflow rules apply
				if( (firstWord && lastLine && currentWidth+widthFontBuffer > maxWidth)
					|| (!firstWord && currentWidth
					+widthFontBuffer+spaceWidth > maxWidth )) {
					// limit Line
					if( lastLine && overflow == 0) { // 0-HIDDEN
						// Hidden overflow keeps the whole word even though the line then runs past
						// maxWidth, so only the part that falls inside the bitmap is drawn.
						if( !firstWord ) {
							line.add(" ");
							line.add(buffer.toString());
							widthFontBuffer += spaceWidth;
						} else {
							line.add(buffer.toString());
						}
						lines.add(line);
						line = new Line();
						line.line = new StringBuffer();
						lineCount++;
					} else if( lastLine && overflow == 2 ) { // 2-DOTS
						// add word
						if( !firstWord ) {
							line.add(" ");
							line.add(buffer.toString());
							widthFontBuffer += spaceWidth;
						} else {
							line.add(buffer.toString());
						}
						// Dots mode appends "..." and then removes the character just before the
						// dots until the line fits or only the dots remain, so "hello world..."
						// can become "hello wo...".
						line.add("...");
						// drop characters
						widthFontBuffer = paint.measureText(line.line.toString());
						while( widthFontBuffer > maxWidth && line.line.length() > 3) {
							line.line.delete(line.line.length()-4,line.line.length()-3);
							widthFontBuffer = paint.measureText(line.line.toString());
						}
						// add line
						lines.add(line);
						line = new Line();
						line.line = new StringBuffer();
						lineCount ++;
					} else {
						// HIDDEN OVERFLOW OVERFLOW-DOTS
						lines.add(line);
						// In any other case, the current line is closed and start is rewound so
						// the word becomes the first word of the next line. On the last line with
						// another overflow value, the outer loop then ends and the rest of the
						// text is left out.
						line = new Line();
						line.line = new StringBuffer();
						lineCount ++;
						// repeat word
						start = wordStart;
					}
					break; // next line
				}
				// add the word to the line
				if( widthFontBuffer > 0 || firstWord ) {
					// An empty word from consecutive separators is added only as the first word of
					// a line, so runs of spaces inside a line shrink to a single space.
					if( !firstWord ) {
						line.add(" ");
						line.add(buffer.toString());
						widthFontBuffer += spaceWidth;
					} else {
						line.add(buffer.toString());
					}
				}
				// For non-first words, the width already includes the space before them, added
				// above.
				currentWidth += widthFontBuffer;
				firstWord = false;
				// next line
				if( start < end && text.charAt(start) == '\n' ) {
					// A newline closes the line at once, even an empty one, so "a\n\nb" produces
					// the lines "a", "" and "b".
					lines.add(line);
					line = new Line();
					line.line = new StringBuffer();
					lineCount ++;
					start ++;
					break;
				}
				// skip the separator
				start ++;
			}
			// The last permitted line ends the outer loop once it has been closed or the text has
			// run out.
			if( lastLine ) {
				break;
			}
		}
		// add the last buffered line
		if( line.line.length() > 0 ) {
			// Text that does not end in a newline leaves its final line pending here; an empty
			// pending line is not added.
			lines.add(line);
			lineCount ++;
		}
		// fit the width to the widest line
		if( fitWidth ) {
			// maxWidth shrinks to the widest measured line, so the texture is only as wide as the
			// text.
			maxWidth = 0;
			for( int i = 0 ; i < lines.size() ; i++ ) {
				line = lines.elementAt(i);
				String lineStr = line.line.toString();
				float width = paint.measureText(lineStr);
				if( width > maxWidth ) {
					maxWidth = width;
				}
			}
		}
		// total size
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float leading = fontMetrics.leading;
		// Each line takes the font's top-to-bottom height plus leading, and one pixel is added
		// overall. With top -40, bottom 10, leading 0 and three lines, the total is 151.
		float totalHeight = lines.size() * (-fontMetrics.top + fontMetrics.bottom + leading) + 1;
		// size for texture
		int w = (int)Math.ceil(maxWidth * scaleX);
		int h = (int)Math.ceil(totalHeight * scaleY);
		// power of two
		int tw = power_of_two(w);
		int th = power_of_two(h);
		//
		Bitmap bitmap = Bitmap.createBitmap(tw,th,Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		// Only scaling is applied, so the line positions below are in unscaled font units.
		canvas.scale(scaleX, scaleY);
		// variables
		float left;
		float y = 0;
		Rect r = new Rect();
		String lineStr = "";
		// process lines
		for( int i = 0 ; i < lines.size() ; i++ ) {
			// get r
			line = lines.elementAt(i);
			lineStr = line.line.toString();
			paint.getTextBounds(lineStr, 0, lineStr.length(), r);
			if( lineStr.length() == 0 ) {
				r.set(rspace);
			}
			// process line
			left = -r.left;
			if( align == 1 ) {
				left += clamp((maxWidth-r.width())/2, 0, maxWidth);
			} else if( align == 2 ) {
				left += clamp(maxWidth-r.width(), 0, maxWidth);
			}
			// Each line's baseline sits one ascent below its slot's top, so its tallest glyphs
			// stay inside the slot.
			canvas.drawText(lineStr, left, y + (-fontMetrics.top), paint);
			// next
			y += (-fontMetrics.top + fontMetrics.bottom + leading);
		}
		// process "bitmap" to OpenGL texture
		TextureDesc result = new TextureDesc();
		int[] textures = new int[1];
		glContext.glGenTextures(1, textures, 0);
		result.name = textures[0];
		glContext.glBindTexture(GL10.GL_TEXTURE_2D, result.name);
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        // clamp to edge in both directions
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        glContext.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        result.textureWidth = tw;
        result.textureHeight = th;
        // The content width is maxWidth: the widest line when the width was fitted, otherwise the
        // requested width.
        result.contentWidth = maxWidth * scaleX;
        result.contentHeight = totalHeight * scaleY;
        // Multi-line textures report a baseline of 0.5; a single line uses the same fraction as
        // create_text_texture.
        if (lines.size() > 1)  {
        	result.baseLine = 0.5f;
        } else {
        	result.baseLine = -fontMetrics.top / (-fontMetrics.top + fontMetrics.bottom);
        }
		return result;
	}
	
	/**
	 * Returns the smallest power of two not below k by doubling from 1, so 100 gives 128, 128
	 * gives 128, and any k of 1 or less gives 1.
	 */
	public static int power_of_two(int k) {
		int r = 1;
		for (; r < k; r *= 2)
			;
		return r;
	}
	
	/**
	 * Limits a to the range b to c. The lower bound is applied last, so b wins when b > c;
	 * clamp(5, 0, 3) is 3 and clamp(-2, 0, 3) is 0.
	 */
	public static float clamp(float a, float b, float c) {
		if (a > c) {
			a = c;
		}
		if (a < b) {
			a = b;
		}
		return a;
	}
	/**
	 * Result of both text-texture methods. name is the GL texture, the texture sizes are the
	 * padded power-of-two dimensions, the content sizes are the scaled area holding text, and
	 * baseLine is a fraction of the height.
	 */
	public static class TextureDesc {
		public int name;
		public float contentWidth;
		public float contentHeight;
		public float textureWidth;
		public float textureHeight;
		public float baseLine;
	};
	
	/** Loads a file as text, using the correct asset manager. */
	public static String load_text_file(String file) {
		// Reads every byte in 1 KB chunks and decodes them with the platform default charset; any
		// failure is logged and returns null. Unlike load_texture, a leading slash is not removed.
		AssetManager assetManager_ = app.getAssets();
		try {
			InputStream stream = assetManager_.open(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte [] buffer = new byte[1024];
			int len;
			while ((len = stream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			stream.close();
			return out.toString();
		} catch (Exception e) {
			Log.v(TAG,"load_text_file:fail: "+e);
			return null;
		}
	}
	
	/** Closes the application */
	public static void close_app() {
		// finish is posted rather than called directly, so it runs on the handler's thread after
		// this method returns.
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	        myapp.finish();
	      }
	    });
	}
	
	/**
	 * Like the wrappers that follow, this posts one call on app to its handler and returns without
	 * waiting for the call to run.
	 */
	public static void preloadFullScreen() {
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	    	  myapp.preloadFullScreen();
	      }
	    });
	}

	public static void showFullScreen(final int i) {
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	    	  myapp.showFullScreen(i);
	      }
	    });
		
	}
	
	public static void statsReportPageView(final String page) {
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	    	  myapp.statsReportPageView(page);
	      }
	    });
	}
	
	public static void statsReportLogEvent(final String event) {
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	    	  myapp.statsReportLogEvent(event);
	      }
	    });
	}
	
	public static void show_banner() {
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	    	  myapp.showBanner();
	      }
	    });
	}
	
	public static void hide_banner() {
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	    	  myapp.hideBanner();
	      }
	    });
	}
	
	public static void refresh_banner() {
		final MainActivity myapp = app;
	    app.mHandler.post(new Runnable() {
	      public void run() {
	    	  // Posts the same showBanner call as show_banner.
	    	  myapp.showBanner();
	      }
	    });
	}
	
	/**
	 * Starts the view intent on the calling thread, not through the handler; if no activity can
	 * handle the URI, startActivity throws ActivityNotFoundException.
	 */
	public static void open_url(String url) {
		Intent browserIntent = 
				new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		app.startActivity(browserIntent);
	}
	/** Returns the current language as a two-letter ISO 639 code */
	public static String get_current_language() {
		return Locale.getDefault().getLanguage();
	}
	
	/** Returns true if the device in question is big */
	public static boolean is_desktop_device() {
		try {
			// Computes the diagonal in inches from the pixel counts over each axis's dpi. For
			// example, 1080 by 1920 at 400 dpi gives 2.7 by 4.8, about 5.5 inches, so the result
			// is false; 6 inches or more counts as a big device.
			DisplayMetrics dm = app.getResources().getDisplayMetrics();
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double screenDiag = Math.sqrt( Math.pow( screenWidth, 2 ) + Math.pow( screenHeight, 2 ) );
			return screenDiag >= 6.0d;
		} catch(Throwable t) {
			Log.v(TAG,"Failed to compute screen size",t);
			return false;
		}
	}
	/** Returns the model of the device */
	public static String get_device_model() {
		Log.v(TAG, "Android device model:"+Build.MODEL);
		return Build.MODEL;
	}

	/** Returns the battery level 0-1 and -1 if it is unknown */
	public static float get_battery_level() {
		// Returns the value from the last broadcast received, so it is -1 until
		// start_battery_monitoring has run and a broadcast carrying a valid level and scale has
		// arrived.
		return batteryLevel;
	}

	/** Returns the battery status an integer value from BatteryManager */
	public static int get_battery_status() {
		return batteryStatus;
	}

	/** Starts the battery monitoring with a receiver callback */
	public static void start_battery_monitoring() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
		// at once. A level of 45 on a scale of 100 gives 0.45; invalid extras keep the previous
		// level while the status still updates.
		batteryLevelReceiver = new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		    	int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    	int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		    	batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		    	if( level >= 0 && scale > 0 ) {
		    		batteryLevel = (float) level / scale;
		    	}
		    	Log.v(TAG,"Battery status:" + batteryStatus + " Level:" + batteryLevel);
		    }
		};
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		app.registerReceiver(batteryLevelReceiver,batteryLevelFilter);		
	}
	/** Stops the battery monitoring */
	public static void stop_battery_monitoring() {
		// Needs an earlier start_battery_monitoring call; the level and status keep their last
		// values after monitoring stops.
		app.unregisterReceiver(batteryLevelReceiver);
		batteryLevelReceiver = null;
	}
	
	public static void play_sound(String asset, float pitch) {
		// Check if the soundpool and the map are created
		if (mSoundPool == null) {
			// Create sound pool with 16 max streams
			mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMap = new HashMap<String,Integer>();
		}
		
		if (!mSoundPoolMap.containsKey(asset)) {
			preload_sound(asset);
		}
		Integer soundId = mSoundPoolMap.get(asset);
		if (soundId != null) {
			// Both channel volumes are soundVolume times pitch, so 0.5 and 0.8 give 0.4; the sound
			// plays once, with priority 0 and rate 1.
			mSoundPool.play(soundId, soundVolume*pitch, soundVolume*pitch, 0, 0, 1);
		}
	}
	public static void preload_sound(String asset) {
		if (mSoundPool == null) {
			// Create sound pool with 16 max streams
			mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMap = new HashMap<String,Integer>();
		}
		// A failed load adds no map entry, so each later play_sound call tries the load again and
		// plays nothing.
		if (!mSoundPoolMap.containsKey(asset)) {
			try {
				// Open the file
				AssetFileDescriptor fd = assetManager.openFd(asset);
				// Load the sound using the pool
				int soundId = mSoundPool.load(fd,1);
				// Close it
				fd.close();
				// Store
				mSoundPoolMap.put(asset, soundId);
			} catch(Exception e) {
				Log.v(TAG,"preload_sound:fail: "+e);
			}
		}
	}

	public static void unload_sound(String asset) {
		// The pool is tested first; the map exists whenever the pool does, because the two are
		// created together.
		if (mSoundPool != null && mSoundPoolMap.containsKey(asset)) {
			int soundId = mSoundPoolMap.get(asset);
			mSoundPool.unload(soundId);
			mSoundPoolMap.remove(asset);
		}
	}
	
	public static void play_music(String path, boolean loop) {
		// A newly created player takes musicVolume once; later changes reach it through
		// setMusicVolume.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setVolume(musicVolume,musicVolume);
		}
		try {
			// reset returns the player to idle, so a new data source can be set while another
			// track is playing.
			mediaPlayer.reset();
			AssetFileDescriptor fd = assetManager.openFd(path);
			// The offset and length pick out the asset's bytes within the shared descriptor, which
			// is closed once setDataSource has taken it.
			mediaPlayer.setDataSource( fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			fd.close();
			// prepare blocks until the track is ready, so start can follow directly.
			mediaPlayer.prepare();
			mediaPlayer.setLooping( loop );
			mediaPlayer.start();
		} catch (Exception e) {
			Log.v(TAG,"play_music:fail: "+e);			
		}
	}
	public static void stop_music() {
		if (mediaPlayer != null) {
			try {
				// The player is released and dropped, so the next play_music builds a new one;
				// exceptions here are ignored.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
			}
		}
	}
	public static float getSoundVolume() {
		return soundVolume;
	}
	
	public static void setSoundVolume(float volume) {
		soundVolume = volume;
	}
	
	public static float getMusicVolume() {
		return musicVolume;
	}
	
	public static void setMusicVolume(float volume) {
		// Apply the volume directy to the music
		if (mediaPlayer != null) {
			// The new volume applies at once to any current player and is stored for players
			// created later.
			mediaPlayer.setVolume(volume,volume);
		}
		musicVolume = volume;
	}
	/**
	 * Frees the player and the pool; the id map is left in place but is replaced when play_sound
	 * or preload_sound next creates a pool.
	 */
	public static void soundRelease() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}
	
	
	/** Loads a value from the preferences */
	public static int load_value(String key) {
		// Uses the activity's private preferences, so values belong to that activity; a missing
		// key reads as 0.
		SharedPreferences settings = app.getPreferences(Context.MODE_PRIVATE);
		return settings.getInt(key, 0);		
	}
	
	/** Loads a string from the preferences, null if there is none */
	public static String load_string_value(String key) {
		SharedPreferences settings = app.getPreferences(Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	
	/** Saves a value into the preferences */
	public static void save_value(String key, int value) {
		SharedPreferences settings = app.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		// Commit the edits!
		editor.commit();
	}
	
	/** Starts the accelerometer event listener */
	public static void start_accelerometer() {
		// app is registered as the listener at game rate; if no accelerometer exists,
		// mAccelerometer stays null and onResume will not register it.
		mSensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mAccelerometer != null) {
			mSensorManager.registerListener(app, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public static void stop_accelerometer() {
		if (mSensorManager != null) {
			// Unregisters app from every sensor and clears both fields, so onResume will not
			// register again.
			mSensorManager.unregisterListener(app);
			mSensorManager = null;
			mAccelerometer = null;
		}
	}
	
	/**
	 * Resumes any existing player and registers the accelerometer again only if it was started;
	 * pairs with onPause.
	 */
	public static void onResume() {
        if (mediaPlayer != null) {
	    	try {
	    		mediaPlayer.start();
			} catch (Exception e) {
				Log.v(TAG,"play_music:fail: "+e);			
			}
        } 
        if (mAccelerometer != null && mSensorManager != null) {
            mSensorManager.registerListener(app, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
	}
	
	public static void onPause() {
        if (mediaPlayer != null) {
	    	try {
	    		// Pausing rather than releasing keeps the player's position for onResume, and the
	    		// sensor fields are kept so onResume can register again.
	    		mediaPlayer.pause();
			} catch (Exception e) {
				Log.v(TAG,"play_music:fail: "+e);			
			}
        } 
        if (mAccelerometer != null && mSensorManager != null) {
            mSensorManager.unregisterListener(app);
        }
	}
}
