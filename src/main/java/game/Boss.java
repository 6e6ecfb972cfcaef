/*
 * A Monster subclass whose only addition is a static bosses vector shared by all instances.
 */
package game;

import java.util.Vector;

import lhq.j2me.game.Sprite;

/**
 * 首领：与怪物相同，另放在 bosses 中
 */
public final class Boss extends Monster {
	public static Vector bosses = new Vector();

	public Boss(Sprite sprite) {
		super(sprite);
	}
}
