/*
 * Plays one looping MIDI resource at a time. play closes any current player first, then creates,
 * realizes and starts a new one at the stored volume; a missing resource leaves nothing playing.
 */
package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 背景音乐：循环播放类路径中的 midi
 */
public final class SoundPlayer {
	private static Player player;
	/** 音量 0..6 */
	private static int volume = 6;

	public static void play(String name) {
		stop();
		try {
			InputStream in = SoundPlayer.class.getResourceAsStream("/" + name);
			if (in == null) {
				return;
			}
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
			player.realize();
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) {
				// Maps volume 0..6 to 0..100, so 3 becomes 50. A change made through setVolume
				// only takes effect on the next play.
				vc.setLevel(volume * 100 / 6);
			}
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public static void setVolume(int level) {
		volume = level;
	}
}
