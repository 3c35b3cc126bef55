/*
 * Concrete application class whose startup is exactly BaseApplication's onCreate.
 */
package com.jalvilix.gstompercommon;

public class GprdApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
