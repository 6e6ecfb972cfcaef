/*
 * Asks a question and lets the player pick one option from a vertical list. show wraps the text,
 * clears the label, resets the cursor to 0 and enters. paint draws the parent, the tiled
 * background, an optional label sprite, the text from y 100, then the options, with the chosen one
 * in yellow and marked by two shared UI sprites. Up and down wrap around the options. Fire or the
 * left soft key goes back, then hands the cursor index to the parent's onDialogResult.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 选择框：上下选，确定后把选项序号交给 parent.onDialogResult
 */
public final class PromptScreen extends Screen {

	private static PromptScreen instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Vector lines;
	private Sprite label;
	private String[] options;
	private int cursor;

	public static PromptScreen getInstance() {
		if (instance == null) {
			instance = new PromptScreen();
		}
		return instance;
	}

	private PromptScreen() {
	}

	public void show(Screen parent, String text, String[] options) {
		UiResources.loadResources();
		lines = GameUtil.wrapText(text, font, 180);
		label = null;
		this.options = options;
		cursor = 0;
		enter(parent);
	}

	/** 以文字图片作提问，选项为 是/否 */
	public void show(Screen parent, Sprite labelSprite) {
		// The other show clears label, so label has to be set after that call.
		show(parent, "", new String[] { "是", "否" });
		label = labelSprite;
	}

	public void paint(Graphics g) {
		parent.paint(g);
		GameUtil.drawTiled(g, GameUtil.background, 0, 0, width, height);
		g.setClip(0, 0, width, height);
		UiResources.sprite.paint(g, 0, 0);
		if (label != null) {
			label.paint(g, 0, 0);
		}
		g.setFont(font);
		g.setColor(0xffffff);
		int y = 100;
		// Text rows are font height plus 2 apart. Options follow after a 10-pixel gap and are font
		// height plus 6 apart, so with a 12-pixel font and one text line the first option sits at
		// 100 + 14 + 10 = 124.
		for (int i = 0; i < lines.size(); i++, y += font.getHeight() + 2) {
			char[] line = (char[]) lines.elementAt(i);
			g.drawChars(line, 0, line.length, 30, y, 0);
		}
		y += 10;
		for (int i = 0; i < options.length; i++, y += font.getHeight() + 6) {
			g.setColor(i == cursor ? 0xffff00 : 0xffffff);
			g.drawString(options[i], width / 2, y, Graphics.HCENTER | Graphics.TOP);
			if (i == cursor) {
				UiResources.frame.x = width / 2;
				UiResources.frame.y = y;
				UiResources.frame.paint(g, 0, 0);
				UiResources.subSprite.x = width / 2 - 30;
				UiResources.subSprite.y = y;
				UiResources.subSprite.paint(g, 0, 0);
			}
		}
	}

	public void keyPressed(int key) {
		int action = canvas.getGameAction(key);
		if (action == Canvas.UP) {
			// Adding length - 1 keeps the sum from going negative: with two options, cursor 0
			// becomes (0 + 1) % 2 = 1.
			cursor = (cursor + options.length - 1) % options.length;
		} else if (action == Canvas.DOWN) {
			cursor = (cursor + 1) % options.length;
		} else if (action == Canvas.FIRE || key == Keys.leftSoft) {
			// back runs before onDialogResult, so the parent handles the answer once this prompt
			// has left. It can then enter another screen, as the forge does with its message.
			back();
			parent.onDialogResult(cursor);
		}
	}
}
