package com.FenvaTo.flashlight.state;

/**
 * State of application.
 */
public class AppState {
	/**
	 * Both flags start false. Nothing here synchronizes access.
	 */
	public boolean paused;
	public boolean muted;
	
}
