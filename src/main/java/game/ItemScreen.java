/*
 * Lists the hero's bag, one row per item showing its name and count, over a tiled background with
 * an animated heading sprite. Left enters WeaponScreen and right enters MenuScreen, each over the
 * map scene. The right soft key goes back.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 物品栏：列出背包中的物品和数量
 */
public final class ItemScreen extends Screen {

	private static ItemScreen instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Sprite[] sprites;

	public static ItemScreen getInstance() {
		if (instance == null) {
			instance = new ItemScreen();
		}
		return instance;
	}

	/**
	 * Loading here means sprites is ready before the first paint.
	 */
	private ItemScreen() {
		loadResources();
	}

	/**
	 * The one-element array is built only while it is null, so the constructor and any other
	 * caller share one loaded sprite.
	 */
	public static void loadResources() {
		if (sprites == null) {
			sprites = new Sprite[1];
			sprites[0] = Sprite.load("ui.an");
			sprites[0].setAction("wp", 0);
		}
	}

	public void paint(Graphics g) {
		parent.paint(g);
		GameUtil.drawTiled(g, GameUtil.background, 0, 0, width, height);
		sprites[0].paint(g, 0, 0);
		// Advancing a frame on each paint animates the heading.
		sprites[0].nextFrame();
		g.setClip(0, 0, width, height);
		g.setFont(font);
		g.setColor(0xffff00);
		g.drawString("物品", width / 2, 20, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		// Rows start at y 50 and are font height plus 4 apart; with a 12-pixel font the third item
		// is drawn at 50 + 2 * 16 = 82.
		for (int i = 0; i < MapScene.hero.items.size(); i++) {
			ItemDrop item = (ItemDrop) MapScene.hero.items.elementAt(i);
			g.drawString(item.name + " x " + item.count, 40, 50 + i * (font.getHeight() + 4), 0);
		}
	}

	public void keyPressed(int key) {
		if (key == Keys.rightSoft) {
			back();
			return;
		}
		int action = canvas.getGameAction(key);
		if (action == Canvas.LEFT) {
			// The next tab gets the map scene as its parent, not this screen; MenuTest checks that
			// the right soft key on a tab returns to the map.
			WeaponScreen.getInstance().enter(MapScene.getInstance());
		} else if (action == Canvas.RIGHT) {
			MenuScreen.getInstance().enter(MapScene.getInstance());
		}
	}
}
