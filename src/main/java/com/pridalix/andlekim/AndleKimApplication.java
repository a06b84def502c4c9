/*
 * Application subclass that only runs the base startup, adding nothing else.
 */
package com.pridalix.andlekim;

import android.app.Application;

public class AndleKimApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
