/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.ResourcePack (not served anywhere):
 * the game's files are read from the class path instead of the maker's packed resource file.
 */
package lhq.j2me.game;

import java.io.InputStream;

public class ResourcePack {
	public final String name;

	public ResourcePack(String name) {
		this.name = name;
	}

	/** the resource of that name on the class path, or null if there is none */
	public static InputStream open(String file) {
		return ResourcePack.class.getResourceAsStream(file.startsWith("/") ? file : "/" + file);
	}
}
