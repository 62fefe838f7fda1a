/*
 * Holds one process-wide SoundPool with the click and inbox sounds preloaded from raw resources,
 * keyed by the SOUND_ID constants.
 */
package com.mellenia.android.ui.mgr;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.android.common.MRes;

import java.util.HashMap;

/**
 * 音效檔管理器，載入程式使用的短音效<br>
 * 為避免程式中重複loadSound可在Application中啟動SoundEffectManager.init
 * 此類別包含SoundPool和AudioManager，只需要存在一個instance即可
 * 因此由init方法處理
 */
public class SoundEffectManager {

	public final static int								SOUND_ID_CLICK	= 1;
	public final static int								SOUND_ID_INBOX	= 2;

	private static SoundEffectManager	instance		= null;

	private SoundPool									soundPool		= null;
	private HashMap<Integer, Integer>	soundIds		= null;
	private AudioManager							audioManager	= null;

	public static void init(Context context) {
		// Only the first call creates the instance and loads the sounds; later calls do nothing.
		if (instance == null) {
			instance = new SoundEffectManager();
			instance.audioManager = (AudioManager)context.getSystemService(android.content.Context.AUDIO_SERVICE);
			instance.loadSounds(context);
		}
	}

	public void loadSounds(Context context) {
		// At most 5 sounds play at once, on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();

		// 引入key為1的音效,播放層級為1
		int clickSound = MRes.getId(context, "raw", "click");
		// Maps the constant to the pool's sample ID, which playback needs; SoundPool loads samples
		// asynchronously.
		soundIds.put(SOUND_ID_CLICK, soundPool.load(context, clickSound, 1));

		// 引入key為2的音效,播放層級為1
		int inboxSound = MRes.getId(context, "raw", "msg_inbox");
		soundIds.put(SOUND_ID_INBOX, soundPool.load(context, inboxSound, 1));
	}
}
