/*
 * Stand-in for the iFlytek speech SDK, a speech device and service that can't be had here: the
 * user types the phrase into the dialog in place of speaking it, and the listener gets that text
 * as the recognition result.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;
	/** Where the user types the phrase. */
	public final EditText input;
	/** Hands the typed phrase to the listener. */
	public final Button done;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("请说出地点");
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		input = new EditText(context);
		done = new Button(context);
		done.setText("说完了");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(input.getText().toString().trim()));
				if (listener != null) {
					listener.onResults(results, true);
					listener.onEnd(null);
				}
			}
		});
		box.addView(input);
		box.addView(done);
		setContentView(box);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored, as are setSampleRate and the constructor's params, whereas the SDK's dialog
	 * configures its recognizer from them.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		input.setText("");
		super.show();
	}
}
