/*
 * Picks the GREE leaderboard ID for a Blazing Star score from the difficulty and the control mode,
 * and its static block assigns inherited configuration fields. The ID is returned only if that
 * leaderboard is in the application's cached list. getLeaderboards may still be loading that list,
 * so the method returns null until a load has succeeded.
 */
package com.evsavex.neogeo.blazstar;

import android.util.Log;

import com.evsavex.neogeo.MenuActivity;

import net.gree.asdk.api.Leaderboard;

public class BlazingStarActivity extends MenuActivity {
	static { 
		OPENFEINT_GAME_NAME = "bidon";
		OPENFEINT_GAME_ID = "YOUR_OPENFEINT_GAME_ID"; 
		OPENFEINT_GAME_KEY = "YOUR_OPENFEINT_GAME_KEY"; 
		OPENFEINT_GAME_SECRET = "YOUR_OPENFEINT_GAME_SECRET"; 

		NEOGEO_ANDROID_UUID = "2ff74900-729e-11e1-b0c4-0800200c9a66";
		FLURRY_KEY = "YOUR_FLURRY_KEY";
	}

    @Override
    protected String getLeaderBoard(int iDifficulty, int iFastControl) {
        // The cast throws unless the running Application is a BlazingStarApplication.
        BlazingStarApplication app = ((BlazingStarApplication)getApplication()) ;     	
        Leaderboard[] leaderboardsBlazstar = app.getLeaderboards() ;
        
        String leaderboardID = null;
        Log.i("DIFFICULTY","" + iDifficulty) ;
        Log.i("LENGTH", "LENGTH : " + leaderboardsBlazstar.length);
        
        // Control mode 0 uses the first table and any other value uses the second. A difficulty
        // outside 0 to 3 leaves the ID null, and then no board matches.
        if (iFastControl == 0) {
	        switch (iDifficulty) {
		        case 0 : leaderboardID = "10000373";
		        	break;
		        case 1 : leaderboardID = "10000374";  
		        	break;
		        case 2 : leaderboardID = "10000375";
		        	break;
		        case 3 : leaderboardID = "10000376";
		        	 break;	        
	        }
        } else {
	        switch (iDifficulty) {
		        case 0 : leaderboardID = "10000958";
		        	break;
		        case 1 : leaderboardID = "10000959";
		    		break;
		        case 2 : leaderboardID = "10000960";
		    		break;
		        case 3 : leaderboardID = "10000962";
		        	break;	        	
	        }    	
        }

        // Only return the ID if that leaderboard was actually retrieved
        for(Leaderboard board : leaderboardsBlazstar){
        	// For example, difficulty 2 with fast control 1 gives "10000960", which is returned
        	// only if some loaded board has that ID, compared ignoring case.
        	if(board!=null && board.getId()!=null && board.getId().equalsIgnoreCase(leaderboardID))
        		return leaderboardID;
        } 
        return null ; 
        
    }	
}
