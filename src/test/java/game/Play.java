package game;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import lhq.j2me.game.EngineCanvas;
import lhq.j2me.game.Screen;

import org.microemu.app.Headless;

/** Starts the game once in MicroEmulator, headless, and plays it with the keys. */
final class Play {
	interface Check {
		boolean ok();
	}

	private static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "game.main" });
		}
		waitFor("a screen", () -> Screen.current != null);
	}

	static void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static int key(int gameAction) {
		return Screen.canvas.getKeyCode(gameAction);
	}

	static void press(int keyCode) {
		Screen.canvas.keyPressed(keyCode);
		Screen.canvas.keyReleased(keyCode);
	}

	static void fire() {
		press(key(Canvas.FIRE));
	}

	/** runs code between two frames of the game */
	static void inFrame(Runnable r) {
		synchronized (EngineCanvas.LOCK) {
			r.run();
		}
	}
}
