/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.Keys (not served anywhere):
 * the soft key codes and the keys held now.
 */
package lhq.j2me.game;

import java.util.Hashtable;

public class Keys {
	public static int leftSoft = -6;
	public static int rightSoft = -7;
	private static final Hashtable held = new Hashtable();

	static void press(int keyCode) {
		if (!held.containsKey(new Integer(keyCode))) {
			held.put(new Integer(keyCode), new Long(System.currentTimeMillis()));
		}
	}

	static void release(int keyCode) {
		held.remove(new Integer(keyCode));
	}

	static long holdTime(int keyCode) {
		Long since = (Long) held.get(new Integer(keyCode));
		return since == null ? 0 : Math.max(1, System.currentTimeMillis() - since.longValue());
	}

	/** forgets the keys held */
	public static void reset() {
		held.clear();
	}
}
