/*
 * Drives the game through Screen.canvas and Screen.current: one test starts a new game, passes the
 * intro and walks the hero right from x 30 on map m011.m; the other shows the stage 1 story screen
 * and checks that a DOWN key leaves it current.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import lhq.j2me.game.Screen;

import org.junit.Test;

public class StartTest {
	@Test
	public void newGameScrollsTheIntroThenTheFirstMapLetsTheHeroWalk() {
		Play.title();
		SceneLoader.getInstance().mode = 0;
		Play.fire();
		Play.waitFor("intro", () -> Screen.current == IntroScreen.getInstance());
		Play.press('0');
		Play.waitFor("map", () -> Screen.current == MapScene.getInstance());
		assertEquals("m011.m", MapScene.map.getName());
		assertEquals(30, MapScene.hero.sprite.x);
		// Screen.canvas records the key as held until the release below, and passes it to
		// Screen.current.
		Screen.canvas.keyPressed(Play.key(Canvas.RIGHT));
		Play.sleep(500);
		Screen.canvas.keyReleased(Play.key(Canvas.RIGHT));
		assertTrue(MapScene.hero.sprite.x > 30);
	}

	@Test
	public void aKeyReleasedOnAStageWithNoStoryIsIgnored() {
		Play.map("m011.m", 30, 220);
		Play.inFrame(() -> SceneTransition.getInstance().loadEndCg(Screen.current, 1));
		Play.waitFor("stage 1", () -> Screen.current == IntroScreen.getInstance());
		Play.press(Play.key(Canvas.DOWN));
		assertSame(IntroScreen.getInstance(), Screen.current);
	}
}
