/*
 * Eager singleton that vibrates the device once with a fixed pattern, fetching the vibrator
 * service on every call.
 */
package com.quarizo.microinfo.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorPrompt {
	private static final VibratorPrompt vibratorPrompt = new VibratorPrompt();
	private Vibrator vibrator;
	private long[] pattern = {100, 400};

	private VibratorPrompt() {
		
	}

	public static VibratorPrompt getVibratorprompt() {
		return vibratorPrompt;
	}

	public void startVibrate(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 100 ms and then vibrates for 400 ms; -1 means it does not repeat.
		vibrator.vibrate(pattern, -1);
	}
}
