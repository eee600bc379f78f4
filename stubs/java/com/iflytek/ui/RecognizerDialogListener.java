/*
 * Stand-in for the iFlytek speech SDK, a speech device and service that can't be had here: the
 * user types the phrase into the dialog in place of speaking it, and the listener gets that text
 * as the recognition result.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
