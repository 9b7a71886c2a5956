/*
 * Hosts the Cocos2d-x menu surface and exposes static entry points that act on the most recently
 * created instance: starting the native game activity, opening GREE dashboards, and posting scores
 * and achievements. onResume authorizes GREE again once a successful login has been stored in the
 * "gree" preferences, and the authorization callbacks keep isConnectedToGree current for the
 * dashboard methods. Flurry sessions follow onStart and onStop, resumes and activity results are
 * forwarded to MultiplayerAndroid, and the SDCardHandler receiver is unregistered in onDestroy.
 */
package com.evsavex.neogeo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.TreeMap;

import net.gree.asdk.api.Achievement;
import net.gree.asdk.api.GreePlatform;
import net.gree.asdk.api.Leaderboard;
import net.gree.asdk.api.auth.Authorizer;
import net.gree.asdk.api.ui.Dashboard;
import net.gree.asdk.core.Util;

import org.apache.http.HeaderIterator;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MenuActivity extends Cocos2dxActivity {
	
	public static String NEOGEO_ANDROID_UUID;
	
	/**
	 * Set in onCreate; the static methods dereference it, so they need an activity to have been
	 * created first.
	 */
	public static MenuActivity instance;
    private Cocos2dxGLSurfaceView mGLView;
    /**
     * Written only by the authorization callbacks in authorizeGree; a cancel or an error sets it
     * back to false.
     */
    public static boolean isConnectedToGree = false;
	private SDCardHandler sdcard;

	
	public static String GREE_GAME_ID;
	public static String GREE_GAME_NAME;
	public static String GREE_GAME_KEY;
	public static String GREE_GAME_SECRET;
	
	public static String OPENFEINT_GAME_ID;
	public static String OPENFEINT_GAME_NAME;
	public static String OPENFEINT_GAME_KEY;
	public static String OPENFEINT_GAME_SECRET;
	
	public static String FLURRY_KEY;

      
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
        
        String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);
        
      
        setContentView(R.layout.game_demo);
        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
        // Links the GL view to the layout's text field so that text entry goes through it.
        mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));
        
        instance = this;
        
        // register sdcard handler
		sdcard = new SDCardHandler(this);
		
		a.a1();
    }
    
    @Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
    
    @Override
    protected void onPause() { 	
        super.onPause(); 
        // The GL surface pauses together with the activity; a failure in the native unmount is
        // ignored so that pausing always completes.
        mGLView.onPause();
        
		try {
			SDCardHandler.nativeUnmount();
		} catch (Exception e) {}
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();

		// The multiplayer singleton is told about this activity on every resume.
		MultiplayerAndroid.Singleton().ActivityChanged(this);
		
		SharedPreferences store = getApplication().getSharedPreferences("gree", Context.MODE_PRIVATE);
		boolean bLoginGree = store.getBoolean("GREE_LOGIN_ONCE", false);
		// Automatic login happens only after one earlier success, so users who never logged in are
		// not prompted.
		if(bLoginGree)
			authorizeGree();
	}
    
    public final void authorizeGree() {
		// if is not connected, connect
		if (!Authorizer.isAuthorized() && Util.isNetworkConnected(MenuActivity.this)) {			
			Authorizer.authorize(MenuActivity.this, new Authorizer.AuthorizeListener() {
			    public void onAuthorized() {
			    	
			    	NeoGeoApplication app = ((NeoGeoApplication)MenuActivity.this.getApplication());
			    	app.getGreeData();
			    	
			    	// save to avoid asking every time
			    	SharedPreferences store = getApplication().getSharedPreferences("gree", Context.MODE_PRIVATE);
			    	SharedPreferences.Editor prefs = store.edit();
	            	prefs.putBoolean("GREE_LOGIN_ONCE", true);
	            	// The stored flag makes later resumes log in automatically.
	            	prefs.commit();
			    	
			    	Log.e("GREE", "authorization success");
			    	isConnectedToGree = true;
			    }
	
			    public void onCancel() {
			        Log.e("GREE", "authorization is cancelled");
			        isConnectedToGree = false;
			    }
	
			    public void onError() {
			        Log.e("GREE", "authorization error");
			        isConnectedToGree = false;
			    }
			});

		}
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Multiplayer sees the result before the base class handles it.
		MultiplayerAndroid.Singleton().ActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
    
    public static void startGame() {
    	// Posts to the UI thread so callers on any thread can start the activity;
    	// overridePendingTransition(0, 0) turns off the transition animation.
    	instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent i = new Intent(instance, NeoGeoNativeActivity.class);
		        instance.startActivity(i);
		        instance.overridePendingTransition(0, 0);
			}
		});
    }
    
    public static void startOpenFeint() {
    	
    	if(instance != null) {
    		instance.authorizeGree();
    	}
    }
    
    /**
     * The dashboard opens only if an authorization callback has already set isConnectedToGree; the
     * authorizeGree call made here counts only once its own callback has run.
     */
    public static void showAchievements() {
    	// connect to gree
    	if(instance != null)
    		instance.authorizeGree();
    	
    	// show gree achievements
		if(isConnectedToGree) {
			TreeMap<String, Object> _params = new TreeMap<String, Object>();
			_params.put("app_id", NeoGeoApplication.GREE_APPLICATION_ID);
			_params.put("user_id", GreePlatform.getLocalUserId());
			Dashboard.launch(instance, 4, _params);
		}
    }
    
    public static void showLeaderBoards() {
    	// connect to gree
    	if(instance != null)
    		instance.authorizeGree();
    	
    	// show gree leaderboard
		if(isConnectedToGree) {
			TreeMap<String, Object> _params = new TreeMap<String, Object>();
			_params.put("app_id", NeoGeoApplication.GREE_APPLICATION_ID);
			_params.put("user_id", GreePlatform.getLocalUserId());
			Dashboard.launch(instance, 2, _params);
		}
    }
    
    /**
     * Unlike the two methods above, this one neither authorizes nor checks isConnectedToGree
     * before launching.
     */
    public static void showDashBoard() {
    	TreeMap<String, Object> _params = new TreeMap<String, Object>();
		_params.put("app_id", NeoGeoApplication.GREE_APPLICATION_ID);
		_params.put("user_id", GreePlatform.getLocalUserId());
		Dashboard.launch(instance, 0, _params);
    }

	/**
	 * Subclasses map the level and iFast values to a leaderboard id; returning null makes
	 * postLeaderboard skip posting.
	 */
	protected String getLeaderBoard(int iLevel, int iFast) {
		throw new RuntimeException("subclass must override getLeaderBoard");
	}

	public static void postLeaderboard(int score, int iLevel, int iFast) {

		final long scoreValue = score;
		final String leaderboardId = instance.getLeaderBoard(iLevel, iFast);

		if(leaderboardId != null) {
			// Get leaderboard 
			NeoGeoApplication app = ((NeoGeoApplication)instance.getApplication());
			Leaderboard[] leaderboards = app.getLeaderboards();

			// Ids match ignoring case, and only the first matching leaderboard gets the score
			// because of the break.
			for (int i=0; i < leaderboards.length; i++) {
				final Leaderboard l = leaderboards[i];
				if (l != null && l.getId() != null && l.getId().equalsIgnoreCase(leaderboardId)) {
					l.createScore(scoreValue, new Leaderboard.SuccessListener() {

						@Override
						public void onSuccess() {
							Log.e("GREE", "Leaderboard " + l.getName() + "score " + scoreValue + " posted !");
						}

						@Override
						public void onFailure(int responseCode, HeaderIterator responseHeaderIterator, String response) {
							Log.e("GREE", "Error posting score " + scoreValue + " on leaderboard " + l.getName() + " responseCode=" + responseCode + ",response=" + response);
						}
					});
					break;
				}
			}
		} else {
			Log.v("NEOJava", "GREE leaderboard not found");
		}
	}

	public static void postAchievement(String ID) {
		
		// Get achievement 

		NeoGeoApplication app = ((NeoGeoApplication)instance.getApplication());
		Achievement[] achievements = app.getAchievements();

		for (int i=0; i < achievements.length; i++) {
			final Achievement achievement = achievements[i];
			if (achievement != null && achievement.getId() != null && achievement.getId().equalsIgnoreCase(ID)) {
				// Only locked achievements are unlocked, and with no break every matching entry is
				// checked.
				if(!achievement.isUnlocked()) {
					achievement.unlock(new Achievement.AchievementChangeListener() {

						@Override
						public void onSuccess() {
							Log.e("GREE", "Achievement " + achievement.getName() + " unlocked");
						}

						@Override
						public void onFailure(int responseCode, HeaderIterator responseHeaderIterator, String response) {
							Log.e("GREE", "Error unlocking achievement " + achievement.getName() + " responseCode=" + responseCode + ",response=" + response);
						}
					});
				} 
			}
		}
	}
	
	@Override
	public void onDestroy() {
		
		// Unregisters the receiver created in onCreate; clearing the field afterwards keeps a
		// second onDestroy from unregistering it again.
		if (sdcard != null)
			unregisterReceiver(sdcard);
		
		sdcard = null;
		
		super.onDestroy();
	}
}
