package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import lhq.j2me.game.Screen;

import org.junit.Test;

public class StartTest {
	@Test
	public void titleIntroMapMove() {
		Play.start();
		Play.waitFor("title", () -> Screen.current == SceneLoader.getInstance());
		System.out.println("keys " + Play.key(Canvas.UP) + " " + Play.key(Canvas.FIRE) + " act5=" + Screen.canvas.getGameAction('5'));
		Play.fire();
		Play.waitFor("intro", () -> Screen.current == IntroScreen.getInstance());
		Play.press('0');
		Play.waitFor("map", () -> Screen.current == MapScene.getInstance());
		int x = MapScene.hero.sprite.x;
		Screen.canvas.keyPressed(Play.key(Canvas.RIGHT));
		Play.sleep(500);
		Screen.canvas.keyReleased(Play.key(Canvas.RIGHT));
		assertTrue(MapScene.hero.sprite.x > x);
	}
}
