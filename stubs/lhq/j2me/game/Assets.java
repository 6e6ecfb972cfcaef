/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.Assets (not served anywhere):
 * drops what the stand-in keeps loaded.
 */
package lhq.j2me.game;

public class Assets {
	public static void releaseAll() {
		SceneSwitcher.cache.clear();
	}
}
