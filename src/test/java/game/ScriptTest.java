/*
 * Tests map scripts on story.m. Before each test, the accepted tasks and the task cache are
 * cleared and the map is entered; its event 999 shows a paged dialog and then accepts task 1. The
 * tests then move the hero or place it on a spot and fire to run that spot's event. They cover
 * task progress and reward, leaving through the exit, script commands through their screens, the
 * game ending, and map changes.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptEngine;

import org.junit.Before;
import org.junit.Test;

public class ScriptTest {

	/** enters story.m; its event 999 shows a dialog in pages, then accepts task 1 */
	@Before
	public void enterStoryMap() {
		Play.start();
		Play.inFrame(() -> {
			MapScene.tasks.removeAllElements();
			// Clearing the task cache lets event 999 accept a fresh task 1 each time.
			Task.tasks = null;
		});
		enterStory(100, 200);
	}

	private static void enterStory(int x, int y) {
		Play.inFrame(() -> SceneTransition.getInstance().loadMap(Screen.current, "story.m", x, y));
		Play.waitFor("the dialog", () -> Screen.current == DialogScreen.getInstance());
		int pages = 0;
		// Fire is pressed until the dialog leaves, with a pause between presses; more than one
		// press shows the text was paged.
		while (Screen.current == DialogScreen.getInstance()) {
			Play.fire();
			pages++;
			Play.sleep(100);
		}
		assertTrue(pages > 1);
		Play.waitFor("the map", () -> Screen.current == MapScene.getInstance());
		assertEquals("1", ((Task) MapScene.tasks.elementAt(0)).id);
		// a map with no monster left runs its event 700 in its first frame
		Play.sleep(300);
	}

	/**
	 * The hero is moved inside the engine lock, so the next fire runs the event at that spot.
	 */
	private static void fireOn(int x, int y) {
		Play.inFrame(() -> {
			MapScene.hero.sprite.x = x;
			MapScene.hero.sprite.y = y;
		});
		Play.fire();
	}

	private static void answer(String shown) {
		Play.waitFor(shown, () -> Screen.current == MessageDialog.getInstance());
		Play.fire();
	}

	@Test
	public void theHeroStopsAtTheEdgeOfTheWalkableArea() {
		// Holding up for 2.5 seconds walks the hero to the top of the walkable area, which must
		// lie above 90 and at most 110.
		Screen.canvas.keyPressed(Play.key(Canvas.UP));
		Play.sleep(2500);
		Screen.canvas.keyReleased(Play.key(Canvas.UP));
		int y = MapScene.hero.sprite.y;
		assertTrue("stopped at " + y, y > 90 && y <= 110);
	}

	@Test
	public void theTaskGoesFromAcceptedToReadyToDoneWithItsReward() {
		fireOn(200, 180);
		// Before any kills, the event answers that the three wolves are not yet slain.
		answer("还没消灭三只狼妖");
		Play.waitFor("the map", () -> Screen.current == MapScene.getInstance());
		int money = MapScene.hero.money;
		Play.inFrame(() -> {
			MapScene.hero.items.removeAllElements();
			Monster wolf = new Monster(lhq.j2me.game.Sprite.load("dr_lm.an"));
			for (int i = 0; i < 3; i++) {
				// Three level-1 kills of dr_lm make task 1 ready; completing it pays 20 money and
				// gives 100 of an item.
				MapScene.updateTaskProgress(wolf.sprite, 1);
			}
		});
		Play.sleep(200);
		Task task = (Task) MapScene.tasks.elementAt(0);
		assertTrue(task.ready);
		fireOn(200, 180);
		answer("任务完成");
		assertTrue(task.done);
		assertEquals(money + 20, MapScene.hero.money);
		ItemDrop reward = (ItemDrop) MapScene.hero.items.elementAt(0);
		assertEquals(100, reward.count);
	}

	@Test
	public void walkingIntoTheExitRunsItsBigMapEvent() {
		// From x 440, walking right enters m021.m, where the hero must be placed at x 30.
		Play.inFrame(() -> MapScene.hero.sprite.x = 440);
		Screen.canvas.keyPressed(Play.key(Canvas.RIGHT));
		Play.waitFor("the big map's place", () -> Screen.current == MapScene.getInstance()
				&& MapScene.map.getName().equals("m021.m"));
		Screen.canvas.keyReleased(Play.key(Canvas.RIGHT));
		assertEquals(30, MapScene.hero.sprite.x);
	}

	@Test
	public void theCommandsRunThroughTheirScreens() {
		// Starting at hp 10 shows that the event restores full hp; it must also set killed to "1",
		// mark map record 1, 1 as ended and open the key lesson.
		Play.inFrame(() -> MapScene.hero.hp = 10);
		fireOn(300, 180);
		Play.waitFor("the key lesson", () -> Screen.current == KeyConfigScreen.getInstance());
		assertEquals(MapScene.hero.getBaseHp(), MapScene.hero.hp);
		assertEquals("1", ScriptEngine.variables.get("killed"));
		assertTrue(MapRecord.find(1, 1).ended);
		// 8 must not leave the key lesson; 7 with 200 mp must start the block animation.
		Play.press('8');
		assertSame(KeyConfigScreen.getInstance(), Screen.current);
		int[] action = new int[1];
		Play.inFrame(() -> {
			MapScene.hero.mp = 200;
			Play.press('7');
			action[0] = MapScene.hero.sprite.getAction();
		});
		assertEquals(Hero.animBlock, action[0]);
		Play.waitFor("the question", () -> Screen.current == PromptScreen.getInstance());
		// Down then fire picks the second option, which the script stores as "1" in confirm; then
		// yes on the save question must report success.
		Play.press(Play.key(Canvas.DOWN));
		Play.fire();
		assertEquals("1", ScriptEngine.variables.get("confirm"));
		Play.waitFor("the save question", () -> Screen.current == PromptScreen.getInstance());
		Play.fire();
		answer("存档成功！");
		assertSame(MapScene.getInstance(), Screen.current);
	}

	@Test
	public void endGameShowsTheResultAndFireGoesToTheTitle() {
		fireOn(300, 180);
		Play.waitFor("the key lesson", () -> Screen.current == KeyConfigScreen.getInstance());
		// Here 7 leads to a question whose first option ends the game; the result screen must
		// record the hero's level first.
		Play.press('7');
		Play.waitFor("the question", () -> Screen.current == PromptScreen.getInstance());
		Play.fire();
		Play.waitFor("the result", () -> Screen.current == ResultScreen.getInstance());
		assertEquals(MapScene.hero.level, ResultScreen.resultData[0]);
		Play.fire();
		Play.waitFor("the title", () -> Screen.current == SceneLoader.getInstance());
	}

	@Test
	public void loadmapWithNoFlagLoadsTheMapToo() {
		// This spot's loadmap has no flag and must still reach fight.m.
		fireOn(300, 280);
		Play.waitFor("fight.m", () -> Screen.current == MapScene.getInstance()
				&& MapScene.map.getName().equals("fight.m"));
	}

	@Test
	public void loadmapAndLoadEndCgChangeTheScene() {
		// The spot at 400, 180 goes to fight.m. Coming back to story.m at 400, 280 and firing runs
		// the end story, and down on it leads to the result screen.
		fireOn(400, 180);
		Play.waitFor("fight.m", () -> Screen.current == MapScene.getInstance()
				&& MapScene.map.getName().equals("fight.m"));
		enterStory(400, 280);
		Play.fire();
		Play.waitFor("the end story", () -> Screen.current == IntroScreen.getInstance());
		Play.press(Play.key(Canvas.DOWN));
		Play.waitFor("the result", () -> Screen.current == ResultScreen.getInstance());
		assertEquals(MapScene.hero.level, ResultScreen.resultData[0]);
	}
}
