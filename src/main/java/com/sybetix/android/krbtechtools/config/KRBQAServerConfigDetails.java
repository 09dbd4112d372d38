/*
 * Selects single-server mode, replaces the endpoint map's contents with one "integration" entry,
 * and persists that through saveServerInDB.
 */
package com.sybetix.android.krbtechtools.config;

import com.ralravo.android.application.AppServerConfigEnum;
import com.ralravo.android.application.config.ServerConfigDetails;

public class KRBQAServerConfigDetails extends ServerConfigDetails
{
	
	public static void init ()
	{
		SERVER_CONFIG = AppServerConfigEnum.SINGLE_SERVER;
		btnEndPointsMap.clear();
		
		btnEndPointsMap.put("integration", "integration.backend.example");
		
		saveServerInDB ();
	}

}
