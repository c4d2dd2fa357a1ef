package com.solvano.hunter.data;

/**
 * One audio file from the media store.
 */
public class MusicData {
	public String mMusicName;
	public int mMusicTime;
	public String mMusicPath;
	public String mMusicAritst;
}
