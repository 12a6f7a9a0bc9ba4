package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics library's tracker, which no registry serves. It sends nothing.
 */
public class Tracker {

	public void sendEvent(String categoria, String accion, String etiqueta, Long valor) {
	}
}
