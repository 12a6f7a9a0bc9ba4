package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics library, which no registry serves. It holds only the members that
 * FechaMatriculaActivity calls and sends nothing.
 */
public class EasyTracker {

	private static final EasyTracker instancia = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instancia;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void dispatch() {
	}
}
