/*
 * Shows one section of help.txt as scrolling text over a tiled background, under a yellow heading
 * and a return hint. show loads the shared sprite on first use, reads the section named "help"
 * followed by the page number, and enters the screen. Up and down scroll the text, and the right
 * soft key goes back to the parent.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 帮助：help.txt 中第 page 页的文字，上下键滚动，右软键返回
 */
public final class HelpScreen extends Screen {

	private static HelpScreen instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Sprite sprite;
	private ScrollText text;

	public static HelpScreen getInstance() {
		if (instance == null) {
			instance = new HelpScreen();
		}
		return instance;
	}

	private HelpScreen() {
	}

	public void show(Screen parent, int page) {
		// The sprite is static and loaded only while null, so every later show reuses it.
		if (sprite == null) {
			sprite = Sprite.load("ui.an");
			sprite.setAction("bz", 0);
		}
		// Page 2 reads the section "help2"; the text box is 40 pixels narrower and 80 pixels
		// shorter than the screen.
		text = new ScrollText(GameUtil.loadText("/help.txt", "utf-8", "help" + page), width - 40, height - 80, 4,
				font, false);
		text.setColor(0xffffff);
		enter(parent);
	}

	public void paint(Graphics g) {
		parent.paint(g);
		GameUtil.drawTiled(g, GameUtil.background, 0, 0, width, height);
		g.setClip(0, 0, width, height);
		sprite.paint(g, 0, 0);
		g.setColor(0xffff00);
		g.setFont(font);
		g.drawString("帮助", width / 2, 20, Graphics.HCENTER | Graphics.TOP);
		text.paint(g, 20, 50);
		g.setClip(0, 0, width, height);
		g.setColor(0xffff00);
		g.drawString("返回", width - 4, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void keyPressed(int key) {
		if (key == Keys.rightSoft) {
			back();
			return;
		}
		int action = canvas.getGameAction(key);
		if (action == Canvas.UP) {
			text.scrollUp();
		} else if (action == Canvas.DOWN) {
			text.scrollDown();
		}
	}
}
