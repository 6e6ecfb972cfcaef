/*
 * Plays the opening and ending text crawls. `setStage` records the stage; stages 0 and 3 load text
 * block "cg1" or "cg4" from /cg.txt into a ScrollText. `paint` draws the crawl and, once it
 * finishes, loads the first map (stage 0) or ends the game (stage 3). The '0' key skips only stage
 * 0, and holding DOWN speeds up the scroll.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.Screen;

/**
 * 开场白
 */

public final class IntroScreen extends Screen {

	private static IntroScreen instance;

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static ScrollText story;
	public static Image background;

	public static IntroScreen getInstance() {
		if (instance == null) {
			instance = new IntroScreen();
		}
		return instance;
	}

	private IntroScreen() {

	}

	public static void setStage(int stage) {
		IntroScreen.stage = stage;
		// Other stage values only update the field; `paint` then draws no text for them.
		if (stage == 0 || stage == 3) {
			// The background image is loaded only for stage 0, which is also the only stage that
			// draws it.
			if (stage == 0 && background == null) {
				try {
					background = Image.createImage("/cg.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The block key is built from the stage number: stage 0 gives "cg1" and stage 3 gives
			// "cg4".
			story = new ScrollText(GameUtil.loadText("/cg.txt", "utf-8", "cg" + (stage + 1)),
					200, 100, 4, null, true);
			story.setScrollOffset(story.getHeight());
			story.setColor(0xffffff);
			story.startScroll();
			story.setScrollStep(2);
		}
	}
	private static int stage = 0;

	public void enter(Screen parent) {
		super.enter(parent);
	}

	public void paint(Graphics g) {
		// 设置字体
		g.setFont(font);

		// 绘背
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (stage == 0) {
			g.drawImage(background, 0, 0, 0);
		}

		g.setClip(0, 0, width, height);

		// 绘文字
		if (story != null && (stage == 0 || stage == 3)) {
			story.paint(g, (width - story.getWidth()) / 2, 180);
			if (story.isScrollDone()) {
				// `story` is cleared before the transition so the finished crawl starts it only
				// once.
				story = null;
				if (stage == 3) {
					SceneTransition.getInstance().endGame(this);
				} else {
					SceneTransition.getInstance().loadMap(this, "m011.m", 30, 220);
				}
			}
		}
		if (stage != 3) {
			g.setClip(0, 0, width, height);
			g.setColor(0xffff00);
			g.drawString("按0键跳过",
					(width - font.stringWidth("按0键跳过")) / 2,
					height - font.getHeight() - 2, 0);
		}
	}

	public void keyPressed(int key) {
		// Compares against the character code of '0'. In stage 3 the key is consumed without
		// skipping.
		if (key == '0') {
			if (stage == 0) {
				SceneTransition.getInstance().loadMap(this, "m011.m", 30, 220);
			}
			return;
		}
		// 有下移动键按下
		int gameAction = canvas.getGameAction(key);
		if (gameAction == Canvas.DOWN && story != null) {
			// Scroll speed triples from 2 to 6 while DOWN is held; any key release restores it.
			story.setScrollStep(3 * 2);
		}
	}

	public void keyReleased(int key) {
		if (story != null) {
			story.setScrollStep(2);
		}
	}
}
