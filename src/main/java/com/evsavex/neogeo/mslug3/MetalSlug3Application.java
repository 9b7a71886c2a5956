/*
 * Starts GREE when the application is created, using the Metal Slug 3 config resource after
 * setting the shared application ID.
 */
package com.evsavex.neogeo.mslug3;

import com.evsavex.neogeo.NeoGeoApplication;

public class MetalSlug3Application extends NeoGeoApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        initGree();
       }	
    
    protected final void  initGree(){
    	GREE_APPLICATION_ID = "YOUR_GREE_APPLICATION_ID" ;
    	super.initGree(com.evsavex.neogeo.R.xml.gree_mslug3_snk);    	
    }    
}
