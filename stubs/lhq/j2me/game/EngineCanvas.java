/*
 * Plain stand-in for the canvas of the maker's engine (lhq.j2me.game, not served anywhere):
 * paints Screen.current, hands it the keys and remembers since when each key is held.
 */
package lhq.j2me.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class EngineCanvas extends Canvas {
	/** the game loop, the keys and painting take turns on this lock */
	public static final Object LOCK = new Object();
	private final MIDlhq midlet;

	EngineCanvas(MIDlhq midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		synchronized (LOCK) {
			if (Screen.current != null) {
				Screen.current.paint(g);
			}
		}
	}

	public void keyPressed(int keyCode) {
		synchronized (LOCK) {
			Keys.press(keyCode);
			if (Screen.current != null) {
				Screen.current.keyPressed(keyCode);
			}
		}
	}

	public void keyReleased(int keyCode) {
		synchronized (LOCK) {
			Keys.release(keyCode);
			if (Screen.current != null) {
				Screen.current.keyReleased(keyCode);
			}
		}
	}

	/** the phone's number keys 2, 4, 5, 6, 8 also move and fire */
	public int getGameAction(int keyCode) {
		int action = super.getGameAction(keyCode);
		if (action == 0) {
			switch (keyCode) {
			case KEY_NUM2:
				return UP;
			case KEY_NUM4:
				return LEFT;
			case KEY_NUM5:
				return FIRE;
			case KEY_NUM6:
				return RIGHT;
			case KEY_NUM8:
				return DOWN;
			}
		}
		return action;
	}

	/** milliseconds the key has been held, 0 if it is up */
	public long getHoldTime(int keyCode) {
		return Keys.holdTime(keyCode);
	}

	public void hideNotify() {
		midlet.hideNotify();
	}
}
