/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.Screen (not served anywhere):
 * one screen of the game. Screen.current is updated and painted each frame and gets the keys.
 */
package lhq.j2me.game;

import javax.microedition.lcdui.Graphics;

public class Screen {
	/** the screen that runs now */
	public static Screen current;
	public static EngineCanvas canvas;
	/** the device size, set when the game starts */
	public static int screenWidth, screenHeight;

	public int width, height;
	/** the screen this one was entered from, and goes back to */
	public Screen parent;

	public Screen() {
		width = screenWidth;
		height = screenHeight;
	}

	public void enter(Screen parent) {
		this.parent = parent;
		current = this;
	}

	public void back() {
		current = parent;
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}

	public void keyPressed(int key) {
	}

	public void keyReleased(int key) {
	}

	/** the answer of a dialog this screen opened */
	public void onDialogResult(int index) {
	}

	/** runs a script command; true ends the script's frame */
	public boolean runScriptCommand(String cmd, String[] args) {
		return false;
	}
}
