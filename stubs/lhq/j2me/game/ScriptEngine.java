/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.ScriptEngine (not served anywhere):
 * runs a map's event scripts (see GameMap for their form). Each command goes to the handler's
 * runScriptCommand; one that answers true ends the frame, and the script goes on when the engine
 * is current again. After the last command the screen the event was run from comes back.
 * "if VAR VALUE" ... "endif" runs the lines between only while variable VAR holds VALUE.
 */
package lhq.j2me.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class ScriptEngine extends Screen {
	/** the script variables: name -> value */
	public static Hashtable variables = new Hashtable();
	private static ScriptEngine instance;
	private GameMap map;
	private Screen handler;
	private String[] lines;
	private int next;

	public static ScriptEngine getInstance() {
		if (instance == null) {
			instance = new ScriptEngine();
		}
		return instance;
	}

	/** the map whose events run, and the screen that carries out their commands */
	public void start(GameMap map, Screen handler) {
		this.map = map;
		this.handler = handler;
		lines = null;
	}

	/** runs event id, then goes back to returnTo */
	public void runEvent(Screen returnTo, int id) {
		lines = map == null ? null : map.getEvent(id);
		next = 0;
		parent = returnTo;
		current = this;
	}

	public void update() {
		while (lines != null && next < lines.length) {
			String line = lines[next++];
			int space = line.indexOf(' ');
			String cmd = space < 0 ? line : line.substring(0, space);
			if (cmd.equals("if")) {
				String[] w = Sprite.words(line);
				if (!w[2].equals(variables.get(w[1]))) {
					for (int depth = 1; depth > 0 && next < lines.length; next++) {
						String c = Sprite.words(lines[next])[0];
						depth += c.equals("if") ? 1 : c.equals("endif") ? -1 : 0;
					}
				}
			} else if (!cmd.equals("endif")) {
				String[] args = space < 0 ? new String[0] : Sprite.split(line.substring(space + 1).trim(), ',');
				if (handler.runScriptCommand(cmd, args)) {
					return;
				}
			}
		}
		lines = null;
		current = parent;
	}

	public void paint(Graphics g) {
		if (parent != null) {
			parent.paint(g);
		}
	}
}
