/*
 * Info page for the weapon. It draws a tiled background and a sprite, then scrolls a fixed
 * description upward inside a clip box at (47,153) sized 138×58. Left and right switch to the
 * status and item screens, and the right soft key goes back. The text is re-wrapped on every
 * paint.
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
 * 远古神器
 */
public final class WeaponScreen extends Screen {

	private static WeaponScreen instance;

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Sprite sprite;
	public static Sprite subSprite;
	/** 内容 */
	private String text;
	/** 滚动条控制 */
	private int scrollY;

	public static WeaponScreen getInstance() {
		if (instance == null) {
			instance = new WeaponScreen();
		}
		return instance;
	}

	private WeaponScreen() {
		loadResources();
		text = "还处于沉睡状态中的远古神器，没人知道解开封印以后会有怎样的后果。传说中它是一把上可灭神，下课斩魔的武器。带着它的人，是幸运？还是灾难？";
	}

	public static void loadResources() {
		if (sprite == null) {
			sprite = Sprite.load("ui.an");
			sprite.setAction("wq1", 0);
			subSprite = sprite.copy();
			subSprite.setAction("wq1", 0);
		}
	}

	public void enter(Screen parent) {
		super.enter(parent);
	}

	public void paint(Graphics g) {
		parent.paint(g);

		// 设置字体
		g.setFont(font);

		// 绘背
		g.setClip(0, 0, width, height);
		GameUtil.drawTiled(g, GameUtil.background, 0, 0, width, height);
		sprite.paint(g, 0, 0);
		sprite.nextFrame();
		g.setClip(0, 0, width, height);
		g.setColor(0xffff00);
		g.setClip(47, 153, 138, 58);
		String[] arr = wrapText(text, font, 125);
		// 判断总高度
		int length = arr.length * (font.getHeight() + 2);
		// 判断是否可以滚动
		scrollY += 1;
		if (scrollY > length + 20)
			scrollY = 0;

		for (int i = 0; i < arr.length; i++) {
			// 循环绘文字
			int py = 210 + i * (font.getHeight() + 2) - scrollY;
			g.drawString(arr[i], 55, py, 0);
		}
	}

	/** 按字符宽度把文字拆成多行 */
	private static String[] wrapText(String s, Font font, int maxWidth) {
		Vector vector = new Vector();
		int length = s.length();
		String line = "";
		int lineWidth = 0;
		// If the glyph is 12 pixels wide (13 with the extra pixel), a width of 125 is exceeded at
		// the tenth character (130), giving 10-character lines.
		int charWidth = font.charWidth('国') + 1;
		for (int i = 0; i < length; i++) {
			char ch = s.charAt(i);
			if (ch == '\n') {
				vector.addElement(line);
				line = "";
				lineWidth = 0;
			} else {
				line = line + ch;
				if ((lineWidth += charWidth) > maxWidth) {
					lineWidth = 0;
					vector.addElement(line);
					line = "";
				} else if (i == length - 1) {
					lineWidth = 0;
					vector.addElement(line);
					line = "";
				}
			}
		}
		String[] arr = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			arr[i] = (String) vector.elementAt(i);
		}
		vector.removeAllElements();
		return arr;
	}

	public void keyPressed(int key) {
		// 有右软键按下
		if (key == Keys.rightSoft) {
			back();
			return;
		}

		int gameAction = canvas.getGameAction(key);
		// 有左移动键按下
		if (gameAction == Canvas.LEFT) {
			StatusScreen.getInstance().enter(MapScene.getInstance());
			return;
		}
		// 有右移动键按下
		if (gameAction == Canvas.RIGHT) {
			ItemScreen.getInstance().enter(MapScene.getInstance());
			return;
		}
	}
}
