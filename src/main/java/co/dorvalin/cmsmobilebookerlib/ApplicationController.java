/*
 * Keeps the running Application in a static field at startup, so static code can read the
 * base_service_url string resource.
 */
package co.dorvalin.cmsmobilebookerlib;

import android.app.Application;

/**
 * The app's Application. It keeps itself so that CMSRestClient can read the CMS server's address,
 * the string resource base_service_url, when that class loads.
 */
public class ApplicationController extends Application {

	private static ApplicationController instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getBASE_URL reads through this field, so it works only after onCreate has run.
		instance = this;
	}

	public static String getBASE_URL() {
		return instance.getString(R.string.base_service_url);
	}
}
