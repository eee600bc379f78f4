/*
 * Declares an activity whose creation only calls the base class and sets no layout.
 */
package com.hotel;

import android.app.Activity;
import android.os.Bundle;

public class ClearActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
