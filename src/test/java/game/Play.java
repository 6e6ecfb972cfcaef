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

	/**
	 * The emulator starts once per JVM, and every test plays on that one running game.
	 */
	private static boolean started;

	static synchronized void start() {
		if (!started) {
			started = true;
			// A 240 x 320 screen with record stores kept in memory, so saves vanish when the JVM
			// exits.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "game.main" });
		}
		waitFor("a screen", () -> Screen.current != null);
	}

	/** goes to the title, through the game's own way back */
	static void title() {
		start();
		if (Screen.current != SceneLoader.getInstance()) {
			// The title is reached through the game's own quit, so its state is reset as in play.
			inFrame(() -> SceneTransition.getInstance().quit(Screen.current));
		}
		waitFor("the title", () -> Screen.current == SceneLoader.getInstance());
	}

	/** enters a map of the test data at x, y, as a script's loadmap does */
	static void map(String name, int x, int y) {
		start();
		inFrame(() -> SceneTransition.getInstance().loadMap(Screen.current, name, x, y));
		waitFor(name, () -> Screen.current == MapScene.getInstance() && MapScene.map.getName().equals(name));
	}

	static void waitFor(String what, Check check) {
		// Waits at most 15 s, checking every 20 ms. A timeout fails the test and names the current
		// screen.
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			assertTrue("waited for " + what + " on " + Screen.current, System.currentTimeMillis() < end);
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
		// Press and release are sent together, so held-key handling never sees the key down.
		Screen.canvas.keyPressed(keyCode);
		Screen.canvas.keyReleased(keyCode);
	}

	static void fire() {
		press(key(Canvas.FIRE));
	}

	/** runs code between two frames of the game */
	static void inFrame(Runnable r) {
		// The game loop holds this lock for each frame, so no frame sees the changes half done.
		synchronized (EngineCanvas.LOCK) {
			r.run();
		}
	}
}
