/*
 * Links the game's ad hooks to a banner view and a full-screen ad. preloadFullScreen requests one
 * full-screen ad into currentAd. showFullScreen either sends the game command at once or stores it
 * until the ad is dismissed. Clearing currentAd on dismiss or failed load lets the next preload
 * request a fresh ad.
 */
package es.no2.zombie;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.airpush.android.Airpush;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

import es.no2.no2gl.MainActivity;

public class ZombiesFuryActivity extends MainActivity implements MobclixFullScreenAdViewListener{
	
	MobclixFullScreenAdView currentAd;
	/**
	 * Holds the command that onDismissAd sends; it stays -1 until showFullScreen stores one.
	 */
	int fullscreenCommand=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call the main activity's onCreate with the layout and GL view
        super.onCreate(savedInstanceState, R.layout.main, R.id.glview);
        // Airpush is only started on SDK levels above 3
        if(Integer.parseInt(Build.VERSION.SDK)>Build.VERSION_CODES.CUPCAKE)
        	new Airpush(getApplicationContext(), "YOUR_AIRPUSH_APP_ID", "YOUR_AIRPUSH_API_KEY",false,true,true);
    }

	@Override
	public void showBanner() {
		MobclixAdView adView=findViewById(R.id.banner_adview);
		adView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void hideBanner() {
		MobclixAdView adView=findViewById(R.id.banner_adview);
		adView.setVisibility(View.GONE);
		
	}

	@Override
	public void preloadFullScreen() {
		// Only one request at a time; calls made while an ad is pending or loaded do nothing.
		if(currentAd==null){
			currentAd=new MobclixFullScreenAdView(this);
			currentAd.addMobclixAdViewListener(this);
			currentAd.requestAd();
		}
	}

	@Override
	public void showFullScreen(int command) {
		// With no loaded ad the command runs at once, so the game never waits on an ad.
		if(currentAd==null || !currentAd.hasAd()){
			sendCommand(command);
		}else	if(currentAd.hasAd()){
			fullscreenCommand=command;
			currentAd.displayRequestedAd();
		}
		
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public String query() {
		return null;
	}

	@Override
	public void onDismissAd(MobclixFullScreenAdView adView) {
		// Cleared first so the next preloadFullScreen builds a new view, then the deferred command
		// resumes the game.
		currentAd=null;
		sendCommand(fullscreenCommand);
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView adView, int errorCode) {
		currentAd=null;
		
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView adView) {
		
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView adView) {
		
	}
}
