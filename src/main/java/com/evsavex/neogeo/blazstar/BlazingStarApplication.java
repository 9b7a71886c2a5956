/*
 * Starts GREE when the application is created, using the Blazing Star config resource after
 * setting the shared application ID.
 */
package com.evsavex.neogeo.blazstar;

import com.evsavex.neogeo.NeoGeoApplication;
import com.evsavex.neogeo.R;

public class BlazingStarApplication extends NeoGeoApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        
        initGree();
       }	
    
    protected final void  initGree(){
    	GREE_APPLICATION_ID = "YOUR_GREE_APPLICATION_ID" ;
    	super.initGree(R.xml.gree_blazstar_snk);    	
    }
}
