/*
 * Runs one monster's fight with the hero, one call of attack per frame. Each call first applies
 * the hero's blows, then either drops a dead monster or lets it act. Hit boxes of type 1 are
 * bodies and type 2 are attacks. Each hero swing hurts the monster at most once, and each monster
 * swing hurts the hero at most once. Acting walks the monster toward the hero, swings within reach
 * and rests restFrames frames after each swing.
 */
package game;

import java.util.Vector;

import lhq.j2me.game.Sprite;

/**
 * 怪物：每帧 attack(hero) 处理与英雄的战斗，走向英雄并攻击
 * 判定框类型：1-身体，2-攻击
 */
public class Monster {
	public static Vector monsters = new Vector();
	/** 攻击范围 */
	private static int reachX = 40, reachY = 10;
	/** 两次攻击之间的帧数 */
	private static int restFrames = 15;

	public Sprite sprite;
	public int level;
	public int attackPower;
	public int defense;
	public String dropConfig;
	public Effect health;

	/** 英雄当前这一招已经打中过 */
	private int heroSwing = -1;
	/**
	 * heroSwing starts at -1, so the first action seen counts as a new swing; struck marks that
	 * the current swing has already landed.
	 */
	private boolean struck;
	/** 自己这一击已经打中过英雄 */
	private boolean hitHero;
	/**
	 * Frames left before the monster may move or swing again.
	 */
	private int rest;

	public Monster(Sprite sprite) {
		this.sprite = sprite;
		sprite.setAction("ydzl", 0);
	}

	public void attack(Hero hero) {
		takeBlows(hero);
		// Health is checked after the blows, so a killing blow drops the monster in the same
		// frame.
		if (health.value <= 0) {
			die();
			return;
		}
		act(hero);
	}

	/** 英雄的攻击框碰到身体时，每招受一次伤 */
	private void takeBlows(Hero hero) {
		// Any change of the hero's action counts as a new swing and clears struck.
		if (hero.sprite.getAction() != heroSwing) {
			heroSwing = hero.sprite.getAction();
			struck = false;
		}
		// The collision fills hit, which is read below as x, y, width and height to find the
		// centre of the overlap.
		int[] hit = new int[4];
		if (struck || !Sprite.collides(hero.sprite, 2, sprite, 1, hit)) {
			return;
		}
		struck = true;
		// For a fresh hero, RulesTest shows calcDamage(5) = (160 - 10) / 10 = 15; the equipped
		// weapon's enhance is added on top.
		int damage = hero.calcDamage(defense) + (hero.equipped != null ? hero.equipped.enhance : 0);
		int cx = hit[0] + hit[2] / 2;
		int cy = hit[1] + hit[3] / 2;
		if (hero.rollCrit(cx, cy)) {
			// A crit doubles the blow, for example 15 becomes 30, and shakes the map for 8 frames.
			damage *= 2;
			MapScene.shakeTimer = 8;
		}
		health.value -= damage;
		// The new startTime and tipPanel bring up this monster's health bar.
		health.startTime = System.currentTimeMillis();
		MapScene.tipPanel = health;
		hero.hitData = new int[] { cx, cy };
		MapScene.spawnProjectile(cx, cy, sprite);
		// bgj makes act wait, doing nothing else, until the hurt animation is done.
		sprite.setAction("bgj", 1);
	}

	/** 倒下：掉落物品，计入任务和经验，离开地图 */
	private void die() {
		MapScene.spawnItemDrop(dropConfig, sprite);
		MapScene.updateTaskProgress(sprite, level);
		MapScene.map.removeSprite(sprite);
		// CombatTest checks that a dead monster's x ends up negative.
		sprite.x = -1000;
		sprite.y = -1000;
	}

	/** 走向英雄，够近时攻击；攻击框碰到英雄身体时英雄受伤 */
	private void act(Hero hero) {
		int action = sprite.getAction();
		// While hurt, the monster only waits for the animation to finish, then returns to
		// standing.
		if (action == sprite.actionIndex("bgj")) {
			if (sprite.isActionDone()) {
				sprite.setAction("ydzl", 0);
			}
			return;
		}
		if (action == sprite.actionIndex("gj")) {
			// hitHero limits each swing to one hit on the hero's body.
			if (!hitHero && Sprite.collides(sprite, 2, hero.sprite, 1, null)) {
				hitHero = true;
				// Damage is (attack * 8 - defense * 2) / 10 with a floor of 1: attack 20 against
				// defense 10 gives (160 - 20) / 10 = 14.
				int damage = ((attackPower << 3) - (hero.getDefense() << 1)) / 10;
				hero.takeHit(damage < 1 ? 1 : damage, sprite.x, sprite.y);
			}
			if (sprite.isActionDone()) {
				sprite.setAction("ydzl", 0);
				// Starting the rest only when the swing ends keeps the monster still for 15 frames
				// between swings.
				rest = restFrames;
			}
			return;
		}
		if (rest > 0) {
			rest--;
			return;
		}
		int dx = hero.sprite.x - sprite.x;
		int dy = hero.sprite.y - sprite.y;
		sprite.flipped = dx < 0;
		// Reach is 40 pixels across and 10 up or down; inside it the monster starts a fresh swing
		// and clears hitHero.
		if (Math.abs(dx) <= reachX && Math.abs(dy) <= reachY) {
			hitHero = false;
			sprite.setAction("gj", 1);
			return;
		}
		// zl is set only when another action is on, so walking does not call setAction on every
		// frame.
		if (action != sprite.actionIndex("zl")) {
			sprite.setAction("zl", 0);
		}
		// The monster steps 3 pixels sideways only while beyond reachX, and up to 2 pixels
		// vertically: dy = 5 moves 2, and dy = -1 moves -1.
		sprite.x += Math.abs(dx) > reachX ? (dx > 0 ? 3 : -3) : 0;
		sprite.y += dy > 0 ? Math.min(dy, 2) : Math.max(dy, -2);
	}
}
