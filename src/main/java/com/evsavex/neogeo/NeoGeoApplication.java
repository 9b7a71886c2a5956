package com.evsavex.neogeo;

import android.app.Application;
import android.util.Log;

import net.gree.asdk.api.Achievement;
import net.gree.asdk.api.GreePlatform;
import net.gree.asdk.api.Leaderboard;

import org.apache.http.HeaderIterator;

public abstract class NeoGeoApplication extends Application {
	protected static int GREE_MAX_LEADERBOARDS = 8 ;
	protected static int GREE_MAX_ACHIEVEMENTS = 99 ; 

	protected static String GREE_APPLICATION_ID;
	protected static String GREE_USER_ID;
	
	private static final int RETRIEVE_TODO = 0 ;
	private static final int RETRIEVE_WIP = 1;
	private static final int RETRIEVE_FAIL = 2;
	private static final int RETRIEVE_OK = 3;

	// Storing the leadersboard stuffs 
	protected static  Leaderboard[] GreeLeaderboard = new Leaderboard[GREE_MAX_LEADERBOARDS];
	/**
	 * Static and sized once from the limits above, so every instance shares it; its slots stay
	 * null until a success callback writes them.
	 */
	protected static  Achievement[] GreeAchievement = new Achievement[GREE_MAX_ACHIEVEMENTS];

	protected Leaderboard.LeaderboardListener leaderboardListener;
	protected Achievement.AchievementListUpdateListener achievementListListener;

	protected int iRetrievedLeaderboards = RETRIEVE_TODO;
	protected int iRetrievedAchievements = RETRIEVE_TODO;

	/**
	 * Must run before either getter, because it creates the listeners those loads report to.
	 */
	protected void initGree(final int configId){
		
	   GreePlatform.initialize( getApplicationContext(), configId, null );

	   // Defining listener for the leaderBoard calls
	  leaderboardListener = new Leaderboard.LeaderboardListener() {
		   public void onSuccess(int startIndex, int totalResults, Leaderboard[] data) {
				// Copies data[i] into the same slot i, from startIndex-1 up to but not including
				// totalResults; with startIndex 1 and totalResults 3, slots 0, 1 and 2 are
				// written.
				for (int i =  startIndex-1; i < totalResults; i++) {
					 GreeLeaderboard[i] = data[i] ;
					 Log.e("GREE", "Retrieved leaderboard = " + GreeLeaderboard[i].getName());		        	   
				}
			   iRetrievedLeaderboards = RETRIEVE_OK ;
		   }
		   public void onFailure(int statusCode, HeaderIterator headers, String body) {
	           Log.e("GREE", "leaderboard onFailure responseCode=" + statusCode + ",headers=" + headers + ",response=" + body);
	           iRetrievedLeaderboards = RETRIEVE_FAIL ;
		   }
	   };
	   
	   // Defining listener for the Achievement calls
	   achievementListListener  = new Achievement.AchievementListUpdateListener(){
		   public void onSuccess(int startIndex, int totalResults, Achievement[] data) {
				for (int i =  startIndex-1; i < totalResults; i++) {
					 GreeAchievement[i] = data[i] ;
					 Log.e("GREE", "Retrieved achievement = " + GreeAchievement[i].getName());		        	   
				}
			   iRetrievedAchievements = RETRIEVE_OK ;
		   }
		   public void onFailure(int statusCode, HeaderIterator headers, String body) {
	           Log.e("GREE", "achievement onFailure responseCode=" + statusCode + ",headers=" + headers + ",response=" + body);
	           iRetrievedAchievements = RETRIEVE_FAIL ;	           
		   }
	   };
	}
	
	/**
	 * Requests both lists; each call starts a load only if its status allows it.
	 */
	public final void getGreeData(){
		getAchievements();
		getLeaderboards();
	}

	public Achievement[] getAchievements() {
		if (iRetrievedAchievements == RETRIEVE_TODO || iRetrievedAchievements == RETRIEVE_FAIL) {
			// Set to WIP before the request so that calls made while it runs do not send another.
			iRetrievedAchievements = RETRIEVE_WIP;
			Achievement.loadAchievements(1, GREE_MAX_ACHIEVEMENTS, achievementListListener);			
		}
		return GreeAchievement;
	}
	public Leaderboard[] getLeaderboards(){
		if (iRetrievedLeaderboards == RETRIEVE_TODO || iRetrievedLeaderboards == RETRIEVE_FAIL) {
			iRetrievedLeaderboards = RETRIEVE_WIP;
			Leaderboard.loadLeaderboards(1, GREE_MAX_LEADERBOARDS, leaderboardListener);			
		}
		return GreeLeaderboard;
	}
}
