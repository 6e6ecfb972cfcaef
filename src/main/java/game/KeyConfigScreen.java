/*
 * Runs a tutorial prompt that waits for one specific key. `bindKey` resolves the key, builds the
 * hint text and makes this screen current. Meanwhile the parent screen keeps updating and drawing
 * under a blinking hint. When the expected key arrives, it is forwarded to the parent, and control
 * passes to the script engine. The engine's parent becomes whatever screen that key opened, or the
 * original parent.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.ScriptEngine;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 按键配置
 */

public final class KeyConfigScreen extends Screen {

	private static KeyConfigScreen instance;

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Sprite sprite;
	private int keyCode;
	private int frame;
	private ScrollText hintText;
	private int hintY;

	public static KeyConfigScreen getInstance() {
		if (instance == null) {
			instance = new KeyConfigScreen();
		}
		return instance;
	}

	private KeyConfigScreen() {
		loadResources();
	}

	public static void loadResources() {
		if (sprite == null) {
			sprite = Sprite.load("ui.an");
			sprite.setAction("dh2", 0);
			sprite.y = -100;
		}
	}

	public void bindKey(String key, String hint) {
		String keyName = "";
		// Names map to the soft keys or to the key codes of game actions. Any other string uses
		// the code of its first character, so "5" expects the key code of '5'.
		if ("leftsoft".equals(key)) {
			keyCode = Keys.leftSoft;
			keyName = "左软键";
		} else if ("rightsoft".equals(key)) {
			keyCode = Keys.rightSoft;
			keyName = "右软键";
		} else if ("up".equals(key)) {
			keyCode = canvas.getKeyCode(Canvas.UP);
			keyName = "导航键上";
		} else if ("down".equals(key)) {
			keyCode = canvas.getKeyCode(Canvas.DOWN);
			keyName = "导航键下";
		} else if ("left".equals(key)) {
			keyCode = canvas.getKeyCode(Canvas.LEFT);
			keyName = "导航键左";
		} else if ("right".equals(key)) {
			keyCode = canvas.getKeyCode(Canvas.RIGHT);
			keyName = "导航键右";
		} else if ("fire".equals(key)) {
			keyCode = canvas.getKeyCode(Canvas.FIRE);
			keyName = "确定键";
		} else {
			keyCode = key.charAt(0);
			keyName = key + "键";
		}
		if (hint == null) {
			hint = "[教学]请按【" + keyName + "】";
		}
		hintText = new ScrollText(hint, 200, 0, 4, font, false);
		hintText.setColor(0xffff00);
		// Centres the hint block vertically.
		hintY = (height - hintText.getHeight()) / 2;
		// With no parent set, the map scene is used.
		if (parent == null) {
			parent = MapScene.getInstance();
		}
		current = this;
		Keys.reset();
	}

	public void update() {
		// Over the map, only the hero is updated, and the camera is centred on it by offsetting
		// half the screen size.
		if (parent == MapScene.getInstance()) {
			MapScene.hero.update();
			// 计算地图显示位置
			MapScene.map.setCamera(
					MapScene.hero.sprite.x - width / 2,
					MapScene.hero.sprite.y - height / 2);
		} else {
			parent.update();
		}
	}

	public void paint(Graphics g) {
		parent.paint(g);
		// `frame` cycles 0 to 10; the hint shows on frames 0 to 6 and hides on frames 7 to 10.
		if (frame < 7) {
			// 绘背
			sprite.paint(g, 0, 0);
			sprite.nextFrame();

			// 设置字体
			g.setFont(font);
			g.setColor(0x19CAFF);
			g.setClip(0, 0, width, height);
			hintText.paint(g, 20, hintY - 10);
		}
		if (++frame > 10)
			frame = 0;

	}

	public void keyPressed(int key) {
		Keys.reset();
		// All other keys are swallowed.
		if (keyCode == key) {
			parent.keyPressed(keyCode);
			// If the forwarded key opened another screen, that screen becomes the parent handed to
			// the script engine.
			if (current != this) {
				parent = current;
			}
			ScriptEngine.getInstance().parent = parent;
			current = ScriptEngine.getInstance();
		}
	}

	public void keyReleased(int key) {
		// 有移动键按下
		int gameAction = canvas.getGameAction(key);
		// Releasing a direction key puts the hero back into its idle animation, since this screen
		// receives the release.
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN
				|| gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
			MapScene.hero.playIdle();
		}
	}
}
