/*
 * Activity whose onCreate only calls the superclass, with the ClickableViewAccessibility lint
 * warning suppressed for the class.
 */
package io.rong.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

@SuppressLint("ClickableViewAccessibility")
public class SOSOLocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
