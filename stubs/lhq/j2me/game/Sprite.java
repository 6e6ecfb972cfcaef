/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.Sprite (the real engine is not served
 * anywhere). Written from the game's calls; it does not read the maker's binary .an files.
 *
 * A sprite file is looked up on the class path ("/" + name). A missing file loads as a blank
 * placeholder: any action asked for exists, with one frame, no boxes, and draws nothing.
 * A present file is read in this plain text form (UTF-8, one item a line, '#' starts a comment):
 *
 *   action NAME               starts an action
 *   frame [WAIT [DX DY]]      adds a frame to it: WAIT frames to hold it, DX/DY moved each update
 *   box X Y W H TYPE          adds a box to that frame, relative to the sprite's point
 *
 * Box types: 0 the foot box (walking, areas), 1 the body (where it is hit), 2 an attack,
 * 7 freezes the map. Painting draws the current frame's boxes as outlines.
 */
package lhq.j2me.game;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Sprite {
	private static final Random RANDOM = new Random();
	private static int[] clip;

	public int x, y, offsetY;
	public boolean flipped;
	/** global frame numbers of each action */
	public int[][] frames;
	/** boxes[frame][n] = {x, y, w, h, type}: in use, and as loaded */
	public int[][][] boxes, baseBoxes;
	private String name;
	private Vector actions;
	private int[] waits;
	private int[][] offsets;

	private int action = -1, frame, mode, waitLeft;
	private boolean done;
	private Vector queue = new Vector();

	private Sprite() {
	}

	/** Loads a sprite; the file is read once and kept in SceneSwitcher.cache. */
	public static Sprite load(String name) {
		Sprite data = (Sprite) SceneSwitcher.cache.get(name);
		if (data == null) {
			data = read(name);
			SceneSwitcher.cache.put(name, data);
		}
		return data.copy();
	}

	private static Sprite read(String name) {
		Sprite s = new Sprite();
		s.name = name;
		s.actions = new Vector();
		Vector frameList = new Vector(); // int[]{action, wait, dx, dy}
		Vector boxList = new Vector(); // Vector of int[] per frame
		InputStream in = ResourcePack.open(name);
		if (in != null) {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = r.readLine()) != null) {
					String[] w = words(line);
					if (w.length == 0) {
						continue;
					}
					if (w[0].equals("action")) {
						s.actions.addElement(w[1]);
					} else if (w[0].equals("frame")) {
						frameList.addElement(new int[] { s.actions.size() - 1, num(w, 1), num(w, 2), num(w, 3) });
						boxList.addElement(new Vector());
					} else if (w[0].equals("box")) {
						((Vector) boxList.lastElement()).addElement(new int[] { num(w, 1), num(w, 2), num(w, 3),
								num(w, 4), num(w, 5) });
					}
				}
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int n = frameList.size();
		s.waits = new int[n];
		s.offsets = new int[n][];
		s.boxes = new int[n][][];
		s.baseBoxes = new int[n][][];
		int[] count = new int[s.actions.size()];
		for (int i = 0; i < n; i++) {
			int[] f = (int[]) frameList.elementAt(i);
			count[f[0]]++;
			s.waits[i] = f[1];
			s.offsets[i] = new int[] { f[2], f[3] };
			Vector v = (Vector) boxList.elementAt(i);
			s.boxes[i] = new int[v.size()][];
			s.baseBoxes[i] = new int[v.size()][];
			for (int j = 0; j < v.size(); j++) {
				s.baseBoxes[i][j] = (int[]) v.elementAt(j);
				s.boxes[i][j] = (int[]) s.baseBoxes[i][j].clone();
			}
		}
		s.frames = new int[count.length][];
		for (int a = 0; a < count.length; a++) {
			s.frames[a] = new int[count[a]];
			count[a] = 0;
		}
		for (int i = 0; i < n; i++) {
			int a = ((int[]) frameList.elementAt(i))[0];
			s.frames[a][count[a]++] = i;
		}
		return s;
	}

	/** the words of a line, comments left out */
	static String[] words(String line) {
		int hash = line.indexOf('#');
		if (hash >= 0) {
			line = line.substring(0, hash);
		}
		Vector v = new Vector();
		int i = 0;
		while (i < line.length()) {
			while (i < line.length() && line.charAt(i) <= ' ') {
				i++;
			}
			int start = i;
			while (i < line.length() && line.charAt(i) > ' ') {
				i++;
			}
			if (i > start) {
				v.addElement(line.substring(start, i));
			}
		}
		String[] w = new String[v.size()];
		v.copyInto(w);
		return w;
	}

	private static int num(String[] w, int i) {
		return i < w.length ? Integer.parseInt(w[i]) : 0;
	}

	public Sprite copy() {
		Sprite s = new Sprite();
		s.name = name;
		s.actions = actions;
		s.frames = frames;
		s.boxes = boxes;
		s.baseBoxes = baseBoxes;
		s.waits = waits;
		s.offsets = offsets;
		s.x = x;
		s.y = y;
		s.flipped = flipped;
		if (action >= 0) {
			s.setAction(action, mode);
		}
		return s;
	}

	public static void release(Sprite s) {
		if (s != null) {
			s.queue.removeAllElements();
		}
	}

	/** a whole number from a to b, both included */
	public static int random(int a, int b) {
		return a + RANDOM.nextInt(b - a + 1);
	}

	/** splits s at c; null for null or empty */
	public static String[] split(String s, char c) {
		if (s == null || s.length() == 0) {
			return null;
		}
		Vector v = new Vector();
		int start = 0;
		int i;
		while ((i = s.indexOf(c, start)) >= 0) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		v.addElement(s.substring(start));
		String[] parts = new String[v.size()];
		v.copyInto(parts);
		return parts;
	}

	/** the boxes of the current frame of the given type, in map coordinates */
	Vector worldBoxes(int type) {
		Vector v = new Vector();
		int[][] bs = getCurrentBoxes();
		for (int i = 0; bs != null && i < bs.length; i++) {
			int[] b = bs[i];
			if (b[4] == type) {
				int bx = flipped ? x - b[0] - b[2] : x + b[0];
				v.addElement(new int[] { bx, y + b[1], b[2], b[3] });
			}
		}
		return v;
	}

	/**
	 * Whether a box of type typeA of a meets a box of type typeB of b; out (if given, four ints)
	 * receives the overlap x, y, w, h.
	 */
	public static boolean collides(Sprite a, int typeA, Sprite b, int typeB, int[] out) {
		Vector va = a.worldBoxes(typeA);
		Vector vb = b.worldBoxes(typeB);
		for (int i = 0; i < va.size(); i++) {
			int[] p = (int[]) va.elementAt(i);
			for (int j = 0; j < vb.size(); j++) {
				int[] q = (int[]) vb.elementAt(j);
				int x1 = Math.max(p[0], q[0]), y1 = Math.max(p[1], q[1]);
				int x2 = Math.min(p[0] + p[2], q[0] + q[2]), y2 = Math.min(p[1] + p[3], q[1] + q[3]);
				if (x1 < x2 && y1 < y2) {
					if (out != null) {
						out[0] = x1;
						out[1] = y1;
						out[2] = x2 - x1;
						out[3] = y2 - y1;
					}
					return true;
				}
			}
		}
		return false;
	}

	/** clip for the sprites painted next, in screen coordinates */
	public static void setClip(int cx, int cy, int cw, int ch) {
		clip = new int[] { cx, cy, cw, ch };
	}

	public static void resetClip() {
		clip = null;
	}

	/** the index of an action; a name the file lacks is added as one empty frame */
	public int actionIndex(String actionName) {
		int i = actions.indexOf(actionName);
		if (i < 0) {
			actions.addElement(actionName);
			i = actions.size() - 1;
		}
		return i;
	}

	public String getName() {
		return name;
	}

	/** mode 1 plays the action once, 0 loops it */
	public void setAction(String actionName, int mode) {
		setAction(actionIndex(actionName), mode);
	}

	public void setAction(int index, int mode) {
		action = index;
		this.mode = mode;
		frame = 0;
		done = false;
		int g = globalFrame();
		waitLeft = g >= 0 ? waits[g] : 0;
	}

	public void queueAction(int index, int mode) {
		queue.addElement(new int[] { index, mode });
	}

	public void clearQueue() {
		queue.removeAllElements();
	}

	public int getAction() {
		return action;
	}

	public int getFrame() {
		return frame;
	}

	private int frameCount() {
		return action >= 0 && action < frames.length && frames[action].length > 0 ? frames[action].length : 1;
	}

	/** the file's frame number of the current frame, -1 if the action has none */
	private int globalFrame() {
		return action >= 0 && action < frames.length && frames[action].length > 0 ? frames[action][frame] : -1;
	}

	public void nextFrame() {
		if (action < 0 || done) {
			return;
		}
		if (waitLeft > 0) {
			waitLeft--;
			return;
		}
		if (frame + 1 < frameCount()) {
			frame++;
		} else if (!queue.isEmpty()) {
			int[] next = (int[]) queue.elementAt(0);
			queue.removeElementAt(0);
			setAction(next[0], next[1]);
			return;
		} else if (mode == 1) {
			done = true;
			return;
		} else {
			frame = 0;
		}
		int g = globalFrame();
		waitLeft = g >= 0 ? waits[g] : 0;
	}

	public boolean isActionDone() {
		return done;
	}

	public int getWaitTime() {
		return waitLeft;
	}

	public int[][] getCurrentBoxes() {
		int g = globalFrame();
		return g >= 0 ? boxes[g] : null;
	}

	/** how far the current frame moves the sprite, mirrored when flipped */
	public int[] getFrameOffset() {
		int g = globalFrame();
		if (g < 0) {
			return new int[2];
		}
		return new int[] { flipped ? -offsets[g][0] : offsets[g][0], offsets[g][1] };
	}

	/** draws the sprite at (x - ox, y - oy + offsetY) on the screen */
	public void paint(Graphics g, int ox, int oy) {
		int[][] bs = getCurrentBoxes();
		if (bs == null) {
			return;
		}
		if (clip != null) {
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		}
		for (int i = 0; i < bs.length; i++) {
			int[] b = bs[i];
			int bx = flipped ? x - b[0] - b[2] : x + b[0];
			g.setColor(b[4] == 2 ? 0xff3030 : b[4] == 1 ? 0x30ff30 : 0xffffff);
			g.drawRect(bx - ox, y + b[1] - oy + offsetY, b[2], b[3]);
		}
	}
}
