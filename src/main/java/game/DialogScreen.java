/*
 * Shows a story dialog over the screen it was entered from. show builds a paged text box sized to
 * pageLines rows, keeps the portrait and the button caption, then enters the screen. paint draws
 * the parent first, then a bottom panel holding the portrait, the shared UI sprite, the white text
 * and an optional yellow caption. Fire or the left soft key turns one page, and on the last page
 * goes back instead.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 剧情对话：头像、分页的文字和按钮字，确定键翻页，最后一页时返回
 */
public final class DialogScreen extends Screen {

	private static DialogScreen instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** 每页行数 */
	private static int pageLines = 3;
	private ScrollText text;
	private Sprite portrait;
	private String button;

	public static DialogScreen getInstance() {
		if (instance == null) {
			instance = new DialogScreen();
		}
		return instance;
	}

	private DialogScreen() {
	}

	public static void loadResources() {
		UiResources.loadResources();
	}

	public void show(Screen parent, String content, Sprite portrait, String button) {
		loadResources();
		// The box height is pageLines rows of font height plus 4, so with a 12-pixel font it is 3
		// * 16 = 48 pixels.
		text = new ScrollText(content, width - 20, pageLines * (font.getHeight() + 4), 4, font, false);
		text.setColor(0xffffff);
		this.portrait = portrait;
		this.button = button;
		enter(parent);
	}

	public void paint(Graphics g) {
		parent.paint(g);
		// The panel top leaves room for the text rows plus 30 pixels; on a 320-pixel-high screen
		// with a 48-pixel box, top is 320 - 48 - 30 = 242.
		int top = height - pageLines * (font.getHeight() + 4) - 30;
		g.setClip(0, 0, width, height);
		if (portrait != null) {
			portrait.x = 40;
			portrait.y = top;
			portrait.paint(g, 0, 0);
		}
		g.setColor(0x202040);
		g.fillRect(0, top, width, height - top);
		UiResources.sprite.paint(g, 0, 0);
		text.paint(g, 10, top + 8);
		if (button != null) {
			g.setClip(0, 0, width, height);
			g.setColor(0xffff00);
			g.drawString(button, width - 4, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	public void keyPressed(int key) {
		if (key == Keys.leftSoft || canvas.getGameAction(key) == Canvas.FIRE) {
			// The scroll check comes first, so the last page stays on screen until one more press
			// closes the dialog.
			if (!text.canScrollDown()) {
				back();
				return;
			}
			// Scrolling pageLines times moves the text by one whole page.
			for (int i = 0; i < pageLines; i++) {
				text.scrollDown();
			}
		}
	}
}
