/*
 * Maps a Metal Slug 3 difficulty of 0 to 3 to its GREE leaderboard ID, ignoring the control mode,
 * and returns it only when the application's cached leaderboard list holds that ID. Its static
 * block assigns inherited configuration fields.
 */
package com.evsavex.neogeo.mslug3;

import com.evsavex.neogeo.MenuActivity;

import net.gree.asdk.api.Leaderboard;

public class MetalSlug3Activity extends MenuActivity {
	static { 
		OPENFEINT_GAME_NAME = "bidon";
		OPENFEINT_GAME_ID = "YOUR_OPENFEINT_GAME_ID"; 
		OPENFEINT_GAME_KEY = "YOUR_OPENFEINT_GAME_KEY"; 
		OPENFEINT_GAME_SECRET = "YOUR_OPENFEINT_GAME_SECRET";
		
		
		NEOGEO_ANDROID_UUID = "62466ae0-95ca-11e1-b0c4-0800200c9a66";
		FLURRY_KEY = "YOUR_FLURRY_KEY";
	}
	
    @Override
    protected String getLeaderBoard(int iDifficulty, int iFastControl) {
        MetalSlug3Application app = ((MetalSlug3Application)getApplication()) ;     	
        Leaderboard[] leaderboardsM3 = app.getLeaderboards() ;

        
        String leaderboardID = null;
        
        // Any other difficulty leaves the ID null, so the loop below finds no match and the method
        // returns null; for example, difficulty 1 gives "10000410".
        switch (iDifficulty) {
	        case 0 : leaderboardID = "10000409";
	        	break;
	        case 1 : leaderboardID = "10000410";
	        	break;
	        case 2 : leaderboardID = "10000411";
	        	break;
	        case 3 : leaderboardID = "10000412";
	        	 break;	        
        }
        
        // Only return the ID if that leaderboard was actually retrieved
        for(Leaderboard board : leaderboardsM3){
        	if(board!=null && board.getId()!=null && board.getId().equalsIgnoreCase(leaderboardID))
        		return leaderboardID;
        } 
        return null ; 
        
    }
}
