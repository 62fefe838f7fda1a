/*
 * MediaPlayer subclass adding a playback status enum for normal, buffering and playing states.
 */
package com.mellenia.android.ui.mgr;

import android.media.MediaPlayer;

public class HMediaPlayer extends MediaPlayer {

	public enum IMediaStatus {
		NORMAL, // 一般狀態
		BUFFER, // 緩衝中
		PLAY //播放中
	}
}
