/*
 * Tests the in-game menu opened on shop.m. Each test opens MenuScreen with the left soft key, then
 * moves by key presses and checks which screen is current. The menu order relied on is: back to
 * the map, sound (MenuScreen2), help, then exit with a yes/no prompt. Left and right cycle the
 * tabs. The forge tests leave the menu and fire on the map at 120, 200 to reach ForgeScreen.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import lhq.j2me.game.EngineCanvas;
import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

	@Before
	public void openTheMenuFromTheMap() {
		Play.map("shop.m", 120, 200);
		// The short sleep lets the map run some frames before the menu key arrives.
		Play.sleep(300);
		Play.press(Keys.leftSoft);
		assertSame(MenuScreen.getInstance(), Screen.current);
	}

	/**
	 * Moves the menu cursor down by the given number of items.
	 */
	private static void down(int times) {
		for (int i = 0; i < times; i++) {
			Play.press(Play.key(Canvas.DOWN));
		}
	}

	@Test
	public void theFirstItemGoesBackToTheMap() {
		Play.fire();
		assertSame(MapScene.getInstance(), Screen.current);
	}

	@Test
	public void soundTurnsOnAndOffAndRightSoftLeaves() {
		down(1);
		Play.fire();
		assertSame(MenuScreen2.getInstance(), Screen.current);
		// Fire in MenuScreen2 returns to the menu. The second visit moves down once before firing
		// and must also come back, and the third leaves with the right soft key.
		Play.fire();
		assertSame(MenuScreen.getInstance(), Screen.current);
		Play.fire();
		Play.press(Play.key(Canvas.DOWN));
		Play.fire();
		assertSame(MenuScreen.getInstance(), Screen.current);
		Play.fire();
		Play.press(Keys.rightSoft);
		assertSame(MenuScreen.getInstance(), Screen.current);
	}

	@Test
	public void helpShowsItsPageAndRightSoftReturns() {
		down(2);
		Play.fire();
		assertSame(HelpScreen.getInstance(), Screen.current);
		Play.press(Play.key(Canvas.DOWN));
		Play.press(Keys.rightSoft);
		assertSame(MenuScreen.getInstance(), Screen.current);
	}

	@Test
	public void exitAsksAndYesQuitsToTheTitle() {
		down(3);
		Play.fire();
		assertSame(PromptScreen.getInstance(), Screen.current);
		// Fire takes the prompt's first option, 是, which must reach the title and clear the hero
		// and the forge's and menu's static sprites.
		Play.fire();
		Play.waitFor("the title", () -> Screen.current == SceneLoader.getInstance());
		assertNull(MapScene.hero);
		assertNull(ForgeScreen.sprites);
		assertNull(MenuScreen.menuSprites);
	}

	@Test
	public void leftAndRightCycleTheTabs() {
		// Left goes Menu, Item, Weapon, Status, Menu; one right then steps back to Status, and the
		// right soft key returns to the map.
		Play.press(Play.key(Canvas.LEFT));
		assertSame(ItemScreen.getInstance(), Screen.current);
		Play.press(Play.key(Canvas.LEFT));
		assertSame(WeaponScreen.getInstance(), Screen.current);
		Play.press(Play.key(Canvas.LEFT));
		assertSame(StatusScreen.getInstance(), Screen.current);
		Play.press(Play.key(Canvas.LEFT));
		assertSame(MenuScreen.getInstance(), Screen.current);
		Play.press(Play.key(Canvas.RIGHT));
		assertSame(StatusScreen.getInstance(), Screen.current);
		Play.sleep(200);
		Play.press(Keys.rightSoft);
		assertSame(MapScene.getInstance(), Screen.current);
	}

	@Test
	public void theForgeTakesMaterialAndChangesTheWeapon() {
		Play.press(Keys.rightSoft);
		// The bag is emptied first, so the first fire in the forge can only produce a message,
		// which the next fire closes.
		Play.inFrame(() -> MapScene.hero.items.removeAllElements());
		Play.fire();
		Play.waitFor("the forge", () -> Screen.current == ForgeScreen.getInstance());
		Play.fire();
		assertSame(MessageDialog.getInstance(), Screen.current);
		Play.fire();
		Equipment weapon = MapScene.hero.equipment[0];
		int level = weapon.level;
		// With 1000 material, a forge at weapon level 2 costs 100 + 50 * 2 = 200 and leaves 800.
		ItemDrop material = ItemDrop.create(0, 1000);
		Play.inFrame(() -> MapScene.hero.addItem(material));
		Play.fire();
		Play.waitFor("the forge's answer", () -> Screen.current == MessageDialog.getInstance());
		assertEquals(1000 - 100 - 50 * level, material.count);
		// Success raises the level by one and failure lowers it by one but not below 0; forgeLevel
		// follows the weapon, and the description shows "+level".
		assertTrue(weapon.level == level + 1 || weapon.level == Math.max(level - 1, 0));
		assertEquals(weapon.level, Equipment.forgeLevel);
		assertTrue(weapon.getDescription().indexOf("+" + weapon.level) > 0);
	}

	@Test
	public void aForgeFailureAsksAtOnceForTheNewLevelsMaterial() throws Exception {
		Play.press(Keys.rightSoft);
		Play.fire();
		Play.waitFor("the forge", () -> Screen.current == ForgeScreen.getInstance());
		ForgeScreen forge = ForgeScreen.getInstance();
		Equipment weapon = MapScene.hero.equipment[0];
		Field success = ForgeScreen.class.getDeclaredField("success");
		success.setAccessible(true);
		// Under the engine lock the weapon is raised twice and the prompt answered yes, then
		// success is forced false before the next frame, so the forge proceeds as a failure
		// whatever its roll.
		synchronized (EngineCanvas.LOCK) {
			weapon.onForgeSuccess();
			weapon.onForgeSuccess();
			forge.onDialogResult(0);
			success.setBoolean(forge, false);
		}
		Play.waitFor("the forge's answer", () -> Screen.current == MessageDialog.getInstance());
		Field lines = ForgeScreen.class.getDeclaredField("lines");
		lines.setAccessible(true);
		char[] need = (char[]) ((Vector) lines.get(forge)).lastElement();
		// After the failure, the last message line asks for the new level's cost; a weapon left at
		// level 1 needs x 150.
		assertTrue(new String(need).endsWith("x " + (100 + 50 * weapon.level)));
	}
}
