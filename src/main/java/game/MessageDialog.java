/*
 * Shows a message wrapped to 180 pixels in a bordered box centred over the parent. show loads the
 * sprite on first use, wraps the text and enters. Fire or the left soft key clears main.paused and
 * goes back, which is also how the pause message is dismissed.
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
 * 消息框：5 键、确定键或左软键关闭
 */
public final class MessageDialog extends Screen {

	private static MessageDialog instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Sprite sprite;
	private Vector lines;

	public static MessageDialog getInstance() {
		if (instance == null) {
			instance = new MessageDialog();
		}
		return instance;
	}

	private MessageDialog() {
	}

	public void show(Screen parent, String text) {
		if (sprite == null) {
			sprite = Sprite.load("ui.an");
			sprite.setAction("tsk", 0);
		}
		lines = GameUtil.wrapText(text, font, 180);
		enter(parent);
	}

	public void paint(Graphics g) {
		// Unlike the other screens, paint allows a null parent and then draws the box alone.
		if (parent != null) {
			parent.paint(g);
		}
		// The box is one row per line at font height plus 2, plus 20 of padding; three lines of a
		// 12-pixel font give 62, centred at y (320 - 62) / 2 = 129 on a 320-pixel screen.
		int h = lines.size() * (font.getHeight() + 2) + 20;
		int y = (height - h) / 2;
		g.setClip(0, 0, width, height);
		g.setColor(0x202040);
		g.fillRect(20, y, width - 40, h);
		g.setColor(0xffffff);
		g.drawRect(20, y, width - 40, h);
		sprite.paint(g, 0, 0);
		g.setFont(font);
		for (int i = 0; i < lines.size(); i++) {
			char[] line = (char[]) lines.elementAt(i);
			g.drawChars(line, 0, line.length, 30, y + 10 + i * (font.getHeight() + 2), 0);
		}
	}

	public void keyPressed(int key) {
		if (key == Keys.leftSoft || canvas.getGameAction(key) == Canvas.FIRE) {
			// Every close clears paused, so the same dialog ends a pause; SaveTest presses 5 for
			// this.
			main.paused = false;
			back();
		}
	}
}
