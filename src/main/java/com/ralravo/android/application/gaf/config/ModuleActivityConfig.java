/*
 * Exposes the maps from module name to activity class, which default to LocalConfigDetails' maps.
 */
package com.ralravo.android.application.gaf.config;

import com.ralravo.android.application.config.LocalConfigDetails;

import java.util.Map;

/** Registry of the screens (and tab groups) that open named modules, keyed by module name. */
public class ModuleActivityConfig {

	/**
	 * Starts as the same map object as LocalConfigDetails.moduleActivityConfigDetails, so entries
	 * added there show here until a setter swaps it.
	 */
	private static Map<String, Class<?>> moduleActivityClassMap = LocalConfigDetails.moduleActivityConfigDetails;

	public static Map<String, Class<?>> moduleActivityGroupClassMap = LocalConfigDetails.moduleActivityGroupConfigDetails;

	public static Map<String, Class<?>> getModuleActivityClassMap() {
		return moduleActivityClassMap;
	}

	/**
	 * Replaces only this reference; LocalConfigDetails' map is left unchanged.
	 */
	public static void setModuleActivityClassMap(Map<String, Class<?>> map) {
		moduleActivityClassMap = map;
	}

	public static void setModuleActivityGroupClassMap(Map<String, Class<?>> map) {
		moduleActivityGroupClassMap = map;
	}
}
