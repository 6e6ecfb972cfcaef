/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.GameMap (not served anywhere).
 * Written from the game's calls; it does not read the maker's binary .m files.
 *
 * A map file is looked up on the class path ("/" + name). A missing file loads as a blank
 * placeholder: 240x320, one walkable area over all of it, no objects, no events.
 * A present file is read in this plain text form (UTF-8, '#' starts a comment):
 *
 *   size W H                       the map's size
 *   area ID X Y W H                an area: 1 walkable, 10-800 an exit, above 800 a trigger
 *   object FILE X Y [KEY=VALUE]... an object: a sprite file placed at X,Y, with attributes
 *                                  (action=NAME sets its action, level=N the monster's level)
 *   event ID                       starts the script of event ID; each line after it is one
 *   COMMAND ARG,ARG,...            command for the game, until
 *   end
 *
 * The stand-in also understands "if VAR VALUE" ... "endif" in a script (see ScriptEngine).
 */
package lhq.j2me.game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameMap {
	public int cameraX, cameraY;
	private final String name;
	private int mapWidth = 240, mapHeight = 320;
	private final Vector areas = new Vector(); // int[]{id, x, y, w, h}
	private final Vector objects = new Vector(); // Hashtable of attributes
	private final Vector objectSprites = new Vector();
	private final Hashtable events = new Hashtable(); // Integer -> String[]
	private final Vector sprites = new Vector();
	private int freezeTime;

	public GameMap(String pkg, String name) {
		this(name);
	}

	public GameMap(String name) {
		this.name = name;
		InputStream in = ResourcePack.open(name);
		if (in == null) {
			areas.addElement(new int[] { 1, 0, 0, mapWidth, mapHeight });
			return;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			Vector script = null;
			String line;
			while ((line = r.readLine()) != null) {
				if (script != null) {
					line = line.trim();
					if (line.equals("end")) {
						script = null;
					} else if (line.length() > 0 && !line.startsWith("#")) {
						script.addElement(line);
					}
					continue;
				}
				String[] w = Sprite.words(line);
				if (w.length == 0) {
					continue;
				}
				if (w[0].equals("size")) {
					mapWidth = Integer.parseInt(w[1]);
					mapHeight = Integer.parseInt(w[2]);
				} else if (w[0].equals("area")) {
					int[] a = new int[5];
					for (int i = 0; i < 5; i++) {
						a[i] = Integer.parseInt(w[i + 1]);
					}
					areas.addElement(a);
				} else if (w[0].equals("object")) {
					Hashtable attr = new Hashtable();
					attr.put("anfile", w[1]);
					attr.put("x", w[2]);
					attr.put("y", w[3]);
					for (int i = 4; i < w.length; i++) {
						int eq = w[i].indexOf('=');
						attr.put(w[i].substring(0, eq), w[i].substring(eq + 1));
					}
					Sprite s = Sprite.load(w[1]);
					s.x = Integer.parseInt(w[2]);
					s.y = Integer.parseInt(w[3]);
					if (attr.get("action") != null) {
						s.setAction((String) attr.get("action"), 0);
					}
					objects.addElement(attr);
					objectSprites.addElement(s);
					sprites.addElement(s);
				} else if (w[0].equals("event")) {
					script = new Vector();
					events.put(new Integer(w[1]), script);
				}
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** reads a sprite file ahead of its use */
	public static void preloadAnim(String file) {
		Sprite.load(file);
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return mapWidth;
	}

	public int getHeight() {
		return mapHeight;
	}

	/** the stand-in loads at once: nothing is ever left loading */
	public int getLoadingCount() {
		return 0;
	}

	public int getObjectCount() {
		return objects.size();
	}

	public String getObjectAttribute(int i, String key) {
		return (String) ((Hashtable) objects.elementAt(i)).get(key);
	}

	public Sprite getObjectSprite(int i) {
		return (Sprite) objectSprites.elementAt(i);
	}

	/** the commands of an event, null if the map has none */
	public String[] getEvent(int id) {
		Vector v = (Vector) events.get(new Integer(id));
		if (v == null) {
			return null;
		}
		String[] lines = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	public void addSprite(Sprite s) {
		if (!sprites.contains(s)) {
			sprites.addElement(s);
		}
	}

	public void removeSprite(Sprite s) {
		sprites.removeElement(s);
	}

	/** the exit (10-800) the sprite's box of that type stands on, else its walkable area, else 0 */
	public int checkArea(Sprite s, int type, int[] out) {
		int found = 0;
		for (int i = 0; i < areas.size(); i++) {
			int id = ((int[]) areas.elementAt(i))[0];
			if (id <= 800 && touches(s, type, (int[]) areas.elementAt(i))) {
				if (id >= 10) {
					return id;
				}
				found = id;
			}
		}
		return found;
	}

	/** the trigger (above 800) the sprite's box of that type stands on, else 0 */
	public int checkTrigger(Sprite s, int type, int[] out) {
		for (int i = 0; i < areas.size(); i++) {
			int[] a = (int[]) areas.elementAt(i);
			if (a[0] > 800 && touches(s, type, a)) {
				return a[0];
			}
		}
		return 0;
	}

	private static boolean touches(Sprite s, int type, int[] a) {
		Vector boxes = s.worldBoxes(type);
		if (boxes.isEmpty()) {
			boxes.addElement(new int[] { s.x, s.y, 1, 1 });
		}
		for (int i = 0; i < boxes.size(); i++) {
			int[] b = (int[]) boxes.elementAt(i);
			if (b[0] < a[1] + a[3] && a[1] < b[0] + b[2] && b[1] < a[2] + a[4] && a[2] < b[1] + b[3]) {
				return true;
			}
		}
		return false;
	}

	/** holds the map still for n frames */
	public void freeze(int n) {
		freezeTime = n;
	}

	public int getFreezeTime() {
		return freezeTime;
	}

	/** shows the map from x, y, kept inside the map */
	public void setCamera(int x, int y) {
		cameraX = Math.max(0, Math.min(x, mapWidth - Screen.screenWidth));
		cameraY = Math.max(0, Math.min(y, mapHeight - Screen.screenHeight));
	}

	/** one frame: the map's sprites move on to their next frames unless the map is frozen */
	public void update() {
		if (freezeTime > 0) {
			freezeTime--;
			return;
		}
		for (int i = 0; i < sprites.size(); i++) {
			((Sprite) sprites.elementAt(i)).nextFrame();
		}
	}

	/** the ground: a plain fill, with the outlines of exits and triggers */
	public void paint(Graphics g) {
		g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		g.setColor(0x2f4f2f);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		for (int i = 0; i < areas.size(); i++) {
			int[] a = (int[]) areas.elementAt(i);
			if (a[0] >= 10) {
				g.setColor(a[0] > 800 ? 0x00ffff : 0xffff00);
				g.drawRect(a[1] - cameraX, a[2] - cameraY, a[3], a[4]);
			}
		}
	}

	/** the sprites, the lower ones in front */
	public void paintSprites(Graphics g) {
		Sprite[] order = new Sprite[sprites.size()];
		sprites.copyInto(order);
		for (int i = 1; i < order.length; i++) {
			Sprite s = order[i];
			int j = i - 1;
			for (; j >= 0 && order[j].y > s.y; j--) {
				order[j + 1] = order[j];
			}
			order[j + 1] = s;
		}
		for (int i = 0; i < order.length; i++) {
			order[i].paint(g, cameraX, cameraY);
		}
	}

	/** the layer over the sprites: the stand-in has none */
	public void paintTop(Graphics g) {
	}

	public void release() {
		sprites.removeAllElements();
		objectSprites.removeAllElements();
	}
}
