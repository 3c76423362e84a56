/*
 * Plain stand-in for the Nokia UI API's Sound (no registry serves that API), in place of the
 * phone's speaker: it lets the game create and play its tones, and decodes and sounds nothing.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;

	public Sound(byte[] data, int type) {
	}

	/** Never playing, since nothing sounds. */
	public int getState() {
		return SOUND_PLAYING + 1;
	}

	public void setGain(int gain) {
	}

	/**
	 * Silent here; Nokia's Sound plays the tone.
	 */
	public void play(int loop) {
	}
}
