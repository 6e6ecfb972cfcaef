/*
 * A singleton title screen with two choices. prepare loads the logo, the cursor and the
 * loading-animation sprites that LoadingScreen draws, each set only once, and it must run before
 * paint. Up or down toggles the choice. Confirm either starts a new game, clearing script
 * variables and the place table before the first scripted stage, or tries to load a save and shows
 * a message when there is none.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptEngine;
import lhq.j2me.game.Sprite;

/**
 * 标题画面：开始游戏 / 继续游戏
 */
public final class SceneLoader extends Screen {

	private static SceneLoader instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static String[] items = { "开始游戏", "继续游戏" };
	public static Sprite[] sprites;
	/** 载入动画，LoadingScreen 绘制 */
	public static Sprite cachedSprite, cachedFrame;
	/** 当前选项：0-开始游戏, 1-继续游戏 */
	public int mode;

	public static SceneLoader getInstance() {
		if (instance == null) {
			instance = new SceneLoader();
		}
		return instance;
	}

	private SceneLoader() {
	}

	/** 载入标题画面和载入动画的资源 */
	public void prepare() {
		if (sprites == null) {
			sprites = new Sprite[2];
			sprites[0] = Sprite.load("ui.an");
			sprites[0].setAction("logo", 0);
			sprites[1] = Sprite.load("ui.an");
			sprites[1].setAction("jtn", 0);
		}
		if (cachedSprite == null) {
			cachedSprite = Sprite.load("ui.an");
			cachedSprite.setAction("jiazai", 0);
			cachedFrame = Sprite.load("ui.an");
			cachedFrame.setAction("jiazaik", 0);
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		sprites[0].paint(g, 0, 0);
		sprites[0].nextFrame();
		g.setFont(font);
		for (int i = 0; i < items.length; i++) {
			// The first item sits 40 pixels below the screen middle, and each later one is a font
			// height plus 10 pixels lower.
			int y = height / 2 + 40 + i * (font.getHeight() + 10);
			g.setColor(i == mode ? 0xffff00 : 0xffffff);
			g.drawString(items[i], width / 2, y, Graphics.HCENTER | Graphics.TOP);
			if (i == mode) {
				// The cursor goes 10 pixels left of the centered text, at the text's vertical
				// middle.
				sprites[1].x = width / 2 - font.stringWidth(items[i]) / 2 - 10;
				sprites[1].y = y + font.getHeight() / 2;
				sprites[1].paint(g, 0, 0);
			}
		}
	}

	public void keyPressed(int key) {
		int action = canvas.getGameAction(key);
		if (action == Canvas.UP || action == Canvas.DOWN) {
			mode = 1 - mode;
		} else if (action == Canvas.FIRE || key == Keys.leftSoft) {
			if (mode == 0) {
				ScriptEngine.variables.clear();
				// Nulling records makes MapRecord.find reread bigmap.xml, so ended flags from an
				// earlier run do not carry over.
				MapRecord.records = null;
				SceneTransition.getInstance().loadEndCg(this, 0);
			} else if (!MapScene.loadGame(this)) {
				MessageDialog.getInstance().show(this, "没有存档！");
			}
		}
	}
}
