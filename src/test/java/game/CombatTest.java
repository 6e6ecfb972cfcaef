/*
 * Plays fights on fight.m in the running game. Each test enters the map at 100, 200 and takes the
 * first monster and the first boss from the shared lists. It then drives keys or changes state
 * between frames, and waits for the effect: the size of a blow, a kill's drop and experience, a
 * monster closing in, mp spent on a block, defeat leading to the title, and event 700 once
 * everything is dead.
 */
package game;

import static org.junit.Assert.*;

import lhq.j2me.game.Screen;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
	private Monster monster;
	private Boss boss;

	@Before
	public void enterFightMap() {
		Play.map("fight.m", 100, 200);
		monster = (Monster) Monster.monsters.elementAt(0);
		boss = (Boss) Boss.bosses.elementAt(0);
	}

	@Test
	public void fireHurtsTheMonsterBesideTheHero() {
		int max = monster.health.max;
		Play.fire();
		Play.waitFor("a hit", () -> monster.health.value < max);
		assertSame(monster.health, MapScene.tipPanel);
		int blow = max - monster.health.value;
		int damage = MapScene.hero.calcDamage(monster.defense) + MapScene.hero.equipped.enhance;
		// Either size passes because a crit doubles the damage.
		assertTrue(blow == damage || blow == 2 * damage);
	}

	@Test
	public void aDeadMonsterLeavesItsDropInTheBagAndGivesExperience() {
		Play.inFrame(() -> {
			MapScene.hero.exp = 0;
			MapScene.hero.items.removeAllElements();
			// With health 1, any blow kills. The drop setting then has to give one bag item of id
			// 0 and count 10, plus 5 experience.
			monster.health.value = 1;
			monster.dropConfig = "0,100,10";
		});
		Play.fire();
		Play.waitFor("the drop in the bag", () -> MapScene.hero.items.size() == 1);
		ItemDrop item = (ItemDrop) MapScene.hero.items.elementAt(0);
		assertEquals(0, item.id);
		assertEquals(10, item.count);
		assertEquals(5, MapScene.hero.exp);
		assertTrue(monster.sprite.x < 0);
	}

	@Test
	public void monstersWalkUpAndHitTheHero() {
		// At x 300 the monster must walk back; when the hero's hp drops, it must be within the
		// 40-pixel reach.
		Play.inFrame(() -> monster.sprite.x = 300);
		int hp = MapScene.hero.hp;
		Play.waitFor("a blow on the hero", () -> MapScene.hero.hp < hp);
		assertTrue(Math.abs(monster.sprite.x - MapScene.hero.sprite.x) <= 40);
	}

	@Test
	public void keySevenSpendsAHundredMpOnTheBlock() {
		Play.inFrame(() -> MapScene.hero.mp = 150);
		boolean[] locked = new boolean[1];
		// the hero's drain misses one time in ten: press again until it takes
		for (int i = 0; i < 30 && MapScene.hero.mp == 150; i++) {
			Play.inFrame(() -> {
				MapScene.hero.locked = false;
				Play.press('7');
				locked[0] = MapScene.hero.locked;
			});
		}
		// The block costs 100 mp, so 150 becomes 50; pressing 9 afterwards must leave mp
		// unchanged.
		assertEquals(50, MapScene.hero.mp);
		assertTrue(locked[0]);
		Play.press('9');
		assertEquals(50, MapScene.hero.mp);
	}

	@Test
	public void atZeroHpTheDefeatScreenShowsAndFiveGoesBackToTheTitle() {
		Play.inFrame(() -> MapScene.hero.hp = 0);
		Play.waitFor("defeat", () -> Screen.current == DefeatScreen.getInstance());
		Play.sleep(1500);
		Play.press('5');
		Play.waitFor("the title", () -> Screen.current == SceneLoader.getInstance());
		// After defeat the title is expected in mode 1.
		assertEquals(1, SceneLoader.getInstance().mode);
	}

	@Test
	public void killingEveryMonsterRunsEvent700() {
		Play.inFrame(() -> {
			// Zeroing both healths lets the next frame kill both; event 700 then shows a message
			// and sets allKilled, and fire returns to the map.
			monster.health.value = 0;
			boss.health.value = 0;
		});
		Play.waitFor("event 700", () -> Screen.current == MessageDialog.getInstance());
		assertTrue(MapScene.allKilled);
		Play.fire();
		Play.waitFor("the map", () -> Screen.current == MapScene.getInstance());
	}
}
