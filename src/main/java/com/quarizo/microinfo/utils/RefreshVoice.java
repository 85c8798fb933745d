/*
 * Loads one raw sound into a single-stream SoundPool at construction and replays it on each
 * playSound call.
 */
package com.quarizo.microinfo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quarizo.microinfo.R;

public class RefreshVoice
{
	private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);
	private Integer spoolLoad;
	public RefreshVoice(Context context)
	{
		spoolLoad = soundPool.load(context, R.raw.folder, 0);
	}
	public void playSound()
	{
		// Plays once, without looping, at 1.4 times normal speed.
		soundPool.play(spoolLoad, 2f, 1f, 0, 0, 1.4f);
	}
}
