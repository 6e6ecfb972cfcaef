/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.MIDlhq (not served anywhere):
 * the MIDlet base that shows the engine's canvas and runs Engine.game in a thread.
 */
package lhq.j2me.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlhq extends MIDlet {

	public void startApp() {
		Screen.canvas = new EngineCanvas(this);
		Display.getDisplay(this).setCurrent(Screen.canvas);
		new Thread(Engine.game).start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/** the canvas was hidden */
	public void hideNotify() {
	}
}
