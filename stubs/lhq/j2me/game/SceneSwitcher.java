/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.SceneSwitcher (not served anywhere):
 * holds the loaded sprite data, and runs a map's exit: the event of that area's id.
 */
package lhq.j2me.game;

import java.util.Hashtable;

public class SceneSwitcher {
	/** sprite file name -> the loaded sprite */
	public static final Hashtable cache = new Hashtable();
	private static SceneSwitcher instance;

	public static SceneSwitcher getInstance() {
		if (instance == null) {
			instance = new SceneSwitcher();
		}
		return instance;
	}

	/** runs event id of the map (an exit's script, which loads the next map) from the screen */
	public void switchTo(Screen screen, int id) {
		ScriptEngine.getInstance().runEvent(screen, id);
	}
}
