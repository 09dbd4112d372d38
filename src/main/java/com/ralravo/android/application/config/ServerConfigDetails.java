package com.ralravo.android.application.config;

import com.ralravo.android.application.AppServerConfigEnum;
import com.ralravo.android.application.BaseAppInitializer;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Server;
import com.sybetix.android.database.model.ServerDao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Server configuration filled by the app's static init(): mode, endpoint map, stored Server row. */
public class ServerConfigDetails {

	public static AppServerConfigEnum SERVER_CONFIG = AppServerConfigEnum.SINGLE_SERVER;

	/** Insertion-ordered, so the first and the last endpoint are well defined. */
	public static Map<String, String> btnEndPointsMap = new LinkedHashMap<String, String>();

	/** Writes the configured endpoint (the last one, as the splash uses) into the single Server row. */
	protected static void saveServerInDB() {
		String address = null;
		for (String value : btnEndPointsMap.values())
			address = value;
		ServerDao serverDao = DatabaseContext.getInstance().getDaoSession().getServerDao();
		List<Server> servers = serverDao.loadAll();
		Server server = servers.size() > 0 ? servers.get(0) : new Server();
		server.setAddress(address);
		server.setProtocol(BaseAppInitializer.SERVER_URL_PROTOCOL);
		server.setPort(BaseAppInitializer.SERVER_URL_PORT);
		server.setVersion(BaseAppInitializer.VERSION);
		serverDao.insertOrReplace(server);
	}
}
