package com.solvano.hunter.utils;

import android.content.Context;
import android.media.AudioManager;

/** Switches the speakerphone during a call. */
public class MyAudioManager {
	private AudioManager audioManager;

	public MyAudioManager(Object audioService, Context c) {
		audioManager = (AudioManager) audioService;
	}

	public void openSpeaker() {
		audioManager.setSpeakerphoneOn(true);
	}

	public void closeSpeaker() {
		audioManager.setSpeakerphoneOn(false);
	}
}
