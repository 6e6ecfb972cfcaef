/*
 * Checks game rules on objects inside the running emulator, after entering shop.m once for the
 * whole class. It covers hero damage, experience and level-ups, hits on a locked hero, bag
 * stacking, forging up and down, task readiness and payment, which kills count for a task, the
 * config reader, text sections and wrapping. Tests that touch live game state do so inside the
 * engine lock and put the state back afterwards.
 */
package game;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import lhq.j2me.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the running game's own objects. */
public class RulesTest {

	@BeforeClass
	public static void onAMap() {
		Play.map("shop.m", 120, 200);
	}

	/**
	 * Each call builds a new hero from zj.an; its hp starts at getBaseHp, and the damage check
	 * implies attack power 20.
	 */
	private static Hero freshHero() {
		return new Hero(Sprite.load("zj.an"));
	}

	@Test
	public void damageAndExperience() {
		Hero hero = freshHero();
		// Damage is (attack * 8 - defense * 2) / 10, so defense 5 gives (160 - 10) / 10 = 15, and
		// a defense of 1000 is floored at 1.
		assertEquals((20 * 8 - 5 * 2) / 10, hero.calcDamage(5));
		assertEquals(1, hero.calcDamage(1000));
		// At the start, one point of experience becomes 5 with no level-up, while at level 8 three
		// points come to only 6.
		assertFalse(hero.addExp(1));
		assertEquals(5, hero.exp);
		hero.level = 8;
		hero.addExp(3);
		assertEquals(6, hero.exp);
		hero.level = 1;
		// At level 1, exp 129 plus one point crosses the threshold: the level becomes 2 and base
		// hp 240. At level 20, no amount of experience raises the level.
		hero.exp = 129;
		assertTrue(hero.addExp(1));
		assertEquals(2, hero.level);
		assertEquals(240, hero.getBaseHp());
		hero.level = 20;
		assertFalse(hero.addExp(10));
	}

	@Test
	public void aLockedHeroTakesNoHit() {
		Hero hero = freshHero();
		hero.locked = true;
		hero.takeHit(50, 0, 0);
		assertEquals(hero.getBaseHp(), hero.hp);
		hero.locked = false;
		// A hit can miss, so the unlocked hero is hit up to 50 times until one lands; exactly 50
		// hp must then be gone.
		for (int i = 0; i < 50 && hero.hp == hero.getBaseHp(); i++) {
			hero.takeHit(50, 0, 0);
		}
		assertEquals(hero.getBaseHp() - 50, hero.hp);
	}

	@Test
	public void theBagAddsUpLikeItems() {
		Hero hero = freshHero();
		hero.addItem(ItemDrop.create(0, 10));
		hero.addItem(ItemDrop.create(0, 5));
		hero.addItem(ItemDrop.create(1, 1));
		// Items with the same id stack into one entry, 10 + 5 = 15, while id 1 gets its own entry;
		// id 2 creates nothing.
		assertEquals(2, hero.items.size());
		assertEquals(15, ((ItemDrop) hero.items.elementAt(0)).count);
		assertNull(ItemDrop.create(2, 1));
		assertEquals("玄铁", ItemDrop.create(0, 10).label);
	}

	@Test
	public void forgingRaisesAndLowersTheWeaponNeverBelowZero() {
		// forgeLevel is static and shared with the live game, so it is restored in finally.
		int forgeLevel = Equipment.forgeLevel;
		try {
			Equipment weapon = Equipment.create(0, 0);
			// A failure at level 0 stays at 0; two successes reach 2; a failure then drops to 1
			// with a smaller bonus, and the description shows both values.
			weapon.onForgeFailure();
			assertEquals(0, weapon.level);
			weapon.onForgeSuccess();
			weapon.onForgeSuccess();
			assertEquals(2, Equipment.forgeLevel);
			int bonus = weapon.enhance;
			assertTrue(bonus > 0);
			weapon.onForgeFailure();
			assertEquals(1, weapon.level);
			assertTrue(weapon.enhance < bonus);
			assertEquals("远古神器 +1 攻击+" + weapon.enhance, weapon.getDescription());
		} finally {
			Equipment.forgeLevel = forgeLevel;
		}
	}

	@Test
	public void taskNeedsTheWholeItemCountAndPaysOnCompletion() {
		// The bag, money and task cache are copied first and restored in finally, so the running
		// game is left as it was.
		Play.inFrame(() -> {
			Vector bag = MapScene.hero.items;
			Vector kept = (Vector) bag.clone();
			int money = MapScene.hero.money;
			try {
				bag.removeAllElements();
				Task.tasks = null;
				Task task = Task.get("2");
				bag.addElement(ItemDrop.create(0, 49));
				// Task 2 needs all 50 of item 0: 49 is not ready and 50 is. Completing it pays 30
				// money and leaves one item of id 1 in the bag.
				assertFalse(Task.checkReady(task));
				((ItemDrop) bag.elementAt(0)).count = 50;
				assertTrue(Task.checkReady(task));
				Task.complete(task);
				assertTrue(task.done);
				assertEquals(money + 30, MapScene.hero.money);
				assertEquals(1, bag.size());
				assertEquals(1, ((ItemDrop) bag.elementAt(0)).id);
			} finally {
				bag.removeAllElements();
				for (int i = 0; i < kept.size(); i++) {
					bag.addElement(kept.elementAt(i));
				}
				MapScene.hero.money = money;
				Task.tasks = null;
			}
		});
	}

	@Test
	public void killsCountOnlyForTheTasksMonsterAndLevel() {
		Play.inFrame(() -> {
			Task.tasks = null;
			Task task = Task.get("1");
			MapScene.tasks.removeAllElements();
			MapScene.tasks.addElement(task);
			Sprite wolf = Sprite.load("dr_lm.an");
			// Of three kills, only the dr_lm monster at level 1 counts; the same monster at level
			// 2 and a different monster at level 1 do not, so the count ends at "1".
			MapScene.updateTaskProgress(wolf, 1);
			MapScene.updateTaskProgress(wolf, 2);
			MapScene.updateTaskProgress(Sprite.load("dr_aj.an"), 1);
			assertEquals("1", task.enemy[4]);
			MapScene.tasks.removeAllElements();
			Task.tasks = null;
		});
	}

	@Test
	public void configReaderWalksElementsOfOneTag() throws Exception {
		ConfigReader reader = new ConfigReader("/hero.xml");
		// next only reads forward: after level1 and then level10 are found, level1 cannot be found
		// again. An attribute the element lacks returns null.
		assertTrue(reader.next("level1"));
		assertEquals("200,200,20,10,10", reader.get("value"));
		assertTrue(reader.next("level10"));
		assertNull(reader.get("hp"));
		assertFalse(reader.next("level1"));
		reader = new ConfigReader("/task.xml");
		assertTrue(reader.next("task"));
		// An attribute that is present but empty returns "" rather than null.
		assertEquals("", reader.get("daoju"));
	}

	@Test
	public void textSectionsAndWrapping() {
		assertTrue(GameUtil.loadText("/cg.txt", "utf-8", "cg1").startsWith("千年之前"));
		// A missing section and a missing file both return null.
		assertNull(GameUtil.loadText("/cg.txt", "utf-8", "cg9"));
		assertNull(GameUtil.loadText("/none.txt", null, null));
		Font font = Font.getDefaultFont();
		// The width fits three characters: the newline ends "一二", and the eight characters after
		// it wrap to 三四五, 六七八 and 九十, giving 4 lines.
		Vector lines = GameUtil.wrapText("一二\n三四五六七八九十", font, font.stringWidth("三四五") + 1);
		assertEquals(4, lines.size());
		assertEquals("一二", new String((char[]) lines.elementAt(0)));
		assertEquals("三四五", new String((char[]) lines.elementAt(1)));
	}
}
