/*
 * A singleton end screen. setup stores the level and the ending and loads the sprites, so it must
 * run before the first paint. paint shows a congratulation line and the level, both as text and as
 * two sprite digits. Confirm or the left soft key starts a transition back to the title.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 通关结果：确定键回到标题
 */
public final class ResultScreen extends Screen {

	private static ResultScreen instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static Sprite backgroundSprite, titleSprite, numberSprite;
	/** {通关时的等级, 结局} */
	public static int[] resultData;

	public static ResultScreen getInstance() {
		if (instance == null) {
			instance = new ResultScreen();
		}
		return instance;
	}

	private ResultScreen() {
	}

	public static void setup(int value, int kind) {
		resultData = new int[] { value, kind };
		backgroundSprite = Sprite.load("ui.an");
		backgroundSprite.setAction("jsbj", 0);
		titleSprite = Sprite.load("ui.an");
		titleSprite.setAction("tg", 0);
		// No action is set here; paint sets one per digit.
		numberSprite = Sprite.load("ui.an");
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		backgroundSprite.paint(g, 0, 0);
		titleSprite.paint(g, 0, 0);
		g.setFont(font);
		g.setColor(0xffff00);
		g.drawString("恭喜通关！", width / 2, 100, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawString("等级 " + resultData[0], width / 2, 140, Graphics.HCENTER | Graphics.TOP);
		// Draws the two lowest digits from right to left, 8 pixels apart. For example, level 37
		// draws 7 at width/2+8 and 3 at width/2; digits above the tens are not drawn.
		for (int i = 0, n = resultData[0]; i < 2; i++, n /= 10) {
			numberSprite.setAction("s" + n % 10, 0);
			numberSprite.x = width / 2 + 8 - i * 8;
			numberSprite.y = 170;
			numberSprite.paint(g, 0, 0);
		}
	}

	public void keyPressed(int key) {
		if (key == Keys.leftSoft || canvas.getGameAction(key) == Canvas.FIRE) {
			SceneTransition.getInstance().quit(this);
		}
	}
}
