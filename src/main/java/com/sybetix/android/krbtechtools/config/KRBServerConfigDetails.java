/*
 * Selects single-server mode, replaces the endpoint map's contents with one "SG" entry that
 * AppInitializer reads, and saves it via saveServerInDB.
 */
package com.sybetix.android.krbtechtools.config;

import com.ralravo.android.application.AppServerConfigEnum;
import com.ralravo.android.application.config.ServerConfigDetails;

public class KRBServerConfigDetails extends ServerConfigDetails
{
	
	public static void init ()
	{
		SERVER_CONFIG = AppServerConfigEnum.SINGLE_SERVER;
		btnEndPointsMap.clear();
		
		btnEndPointsMap.put("SG", "prod-us-2.backend.example");
		
		saveServerInDB ();
	}

}
