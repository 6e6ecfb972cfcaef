/*
 * Tests saving and continuing. One test changes the hero's position, level, experience, life, bag
 * and weapon, a task's progress and a script variable, saves, continues from the title and checks
 * every value came back. Another deletes the "save" record store and checks that continue only
 * shows a message. The third checks that hiding the canvas, and pausing the app, each bring up the
 * pause message, which 5 dismisses.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptEngine;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest {

	private static void continueFromTheTitle() {
		Play.title();
		// Mode 0 with one press down and fire is taken as the continue choice on the title.
		SceneLoader.getInstance().mode = 0;
		Play.press(Play.key(Canvas.DOWN));
		Play.fire();
	}

	@Test
	public void continueBringsBackWhatWasSaved() {
		Play.map("shop.m", 120, 200);
		Play.sleep(300);
		Play.inFrame(() -> {
			Hero hero = MapScene.hero;
			hero.items.removeAllElements();
			hero.addItem(ItemDrop.create(0, 77));
			// exp 100 plus 10 forces the level-up to 2; exp and hp are set after it, so the saved
			// values are 33 and 50.
			hero.exp = 100;
			hero.addExp(10);
			hero.exp = 33;
			hero.hp = 50;
			hero.equipment[0].onForgeSuccess();
			hero.sprite.x = 140;
			MapScene.tasks.removeAllElements();
			Task.tasks = null;
			Task task = Task.get("1");
			task.enemy[4] = "2";
			MapScene.tasks.addElement(task);
			ScriptEngine.variables.put("door", "open");
			MapScene.saveGame();
		});
		// The level is read after the save, so continuing must bring back both the raised weapon
		// level and forgeLevel.
		int forged = MapScene.hero.equipment[0].level;
		continueFromTheTitle();
		Play.waitFor("the saved map", () -> Screen.current == MapScene.getInstance());
		Hero hero = MapScene.hero;
		assertEquals("shop.m", MapScene.map.getName());
		assertEquals(140, hero.sprite.x);
		assertEquals(2, hero.level);
		assertEquals(33, hero.exp);
		assertEquals(50, hero.hp);
		assertEquals(forged, hero.equipped.level);
		assertEquals(forged, Equipment.forgeLevel);
		assertEquals(77, ((ItemDrop) hero.items.elementAt(0)).count);
		assertEquals("2", ((Task) MapScene.tasks.elementAt(0)).enemy[4]);
		assertEquals("open", ScriptEngine.variables.get("door"));
	}

	@Test
	public void continueWithNoSaveSaysSo() throws Exception {
		Play.title();
		try {
			// Deleting throws when nothing was ever saved, which is ignored.
			RecordStore.deleteRecordStore("save");
		} catch (Exception e) {
			// nothing saved yet
		}
		continueFromTheTitle();
		assertSame(MessageDialog.getInstance(), Screen.current);
		Play.fire();
		assertSame(SceneLoader.getInstance(), Screen.current);
	}

	@Test
	public void pauseShowsTheMessageAndFiveGoesOnTwice() {
		Play.map("shop.m", 120, 200);
		Play.sleep(300);
		// hideNotify is the platform's call when the canvas is hidden; the game must answer with
		// the message dialog and main.paused set.
		Screen.canvas.hideNotify();
		assertSame(MessageDialog.getInstance(), Screen.current);
		assertTrue(main.paused);
		Play.press('5');
		assertFalse(main.paused);
		assertSame(MapScene.getInstance(), Screen.current);
		// Pausing through MicroEmulator's MIDlet bridge must bring the same dialog back up.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertSame(MessageDialog.getInstance(), Screen.current);
		Play.press('5');
		assertSame(MapScene.getInstance(), Screen.current);
	}
}
