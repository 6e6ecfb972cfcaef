/*
 * Makes drop items from a fixed name table, where the name doubles as the pickup label. Icon
 * sprites load once on first use, one per id. Each drop holds the result of copy() on its id's
 * icon.
 */
package game;

import lhq.j2me.game.Sprite;

/**
 * 掉落物品：0-玄铁（强化材料，放入背包），1-回春丹（拾取时回复三成生命）
 */
public final class ItemDrop {
	private static String[] names = { "玄铁", "回春丹" };
	public static Sprite[] icons;

	public int id;
	public int count;
	public String name;
	/** 拾取时飘出的文字 */
	public String label;
	public Sprite sprite;

	public static void load() {
		if (icons == null) {
			icons = new Sprite[names.length];
			for (int i = 0; i < icons.length; i++) {
				icons[i] = Sprite.load("ui_diaoluowupin.an");
				icons[i].setAction("dj" + i, 0);
			}
		}
	}

	/** 没有这种物品时返回 null */
	public static ItemDrop create(int id, int count) {
		// Ids outside the name table return null before any icon loading.
		if (id < 0 || id >= names.length) {
			return null;
		}
		load();
		ItemDrop drop = new ItemDrop();
		drop.id = id;
		drop.count = count;
		drop.name = names[id];
		drop.label = names[id];
		drop.sprite = icons[id].copy();
		return drop;
	}
}
