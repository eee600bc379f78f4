/*
 * Stand-in for the iFlytek speech SDK, a speech device and service that can't be had here: the
 * user types the phrase into the dialog in place of speaking it, and the listener gets that text
 * as the recognition result.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;
}
