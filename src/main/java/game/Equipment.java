/*
 * Holds equipment pieces whose attack bonus is set to level times a step of 5. Creating or forging
 * a piece also copies its level into the static forgeLevel, so that field follows the last piece
 * created or forged.
 */
package game;

import lhq.j2me.game.Sprite;

/**
 * 装备：0 号是远古神器。level 为强化级数，enhance 为强化加的攻击力
 */
public final class Equipment {
	private static String[] names = { "远古神器" };
	/** 每强化一级加的攻击力 */
	private static int enhanceStep = 5;
	public static Sprite[] icons;
	/** 当前武器的强化级数 */
	public static int forgeLevel;
	/** 装备所在的栏位 */
	public static int slot;

	public int id;
	public int level;
	public int enhance;

	public static void load() {
		if (icons == null) {
			icons = new Sprite[names.length];
			for (int i = 0; i < icons.length; i++) {
				icons[i] = Sprite.load("ui.an");
				icons[i].setAction("zb" + i, 0);
			}
		}
	}

	public static Equipment create(int id, int level) {
		Equipment e = new Equipment();
		e.id = id;
		e.level = level;
		e.enhance = level * enhanceStep;
		forgeLevel = level;
		return e;
	}

	public String getDescription() {
		return names[id] + " +" + level + " 攻击+" + enhance;
	}

	public void onForgeSuccess() {
		level++;
		enhance = level * enhanceStep;
		forgeLevel = level;
	}

	/**
	 * Failure drops one level but stops at zero, and the bonus is recomputed from the new level.
	 */
	public void onForgeFailure() {
		if (level > 0) {
			level--;
		}
		enhance = level * enhanceStep;
		forgeLevel = level;
	}
}
