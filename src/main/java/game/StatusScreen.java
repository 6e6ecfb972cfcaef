/*
 * Shows the hero's level, life, inner power, attack, defense and experience as label and value
 * rows over a tiled background with an animated heading sprite. The values are read live from
 * MapScene.hero on every paint. Left enters MenuScreen and right enters WeaponScreen, both over
 * the map scene, and the right soft key goes back.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 状态栏：等级、生命、内力、攻击、防御、经验
 */
public final class StatusScreen extends Screen {

	private static StatusScreen instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static String[] labels = { "等级", "生命", "内力", "攻击", "防御", "经验" };
	public static Sprite[] sprites;

	public static StatusScreen getInstance() {
		if (instance == null) {
			instance = new StatusScreen();
		}
		return instance;
	}

	private StatusScreen() {
		// Loading here means sprites is ready before the first paint.
		loadResources();
	}

	public static void loadResources() {
		if (sprites == null) {
			sprites = new Sprite[1];
			sprites[0] = Sprite.load("ui.an");
			sprites[0].setAction("zt", 0);
		}
	}

	public void paint(Graphics g) {
		parent.paint(g);
		GameUtil.drawTiled(g, GameUtil.background, 0, 0, width, height);
		sprites[0].paint(g, 0, 0);
		sprites[0].nextFrame();
		Hero hero = MapScene.hero;
		// values matches labels entry for entry; life, inner power and experience show current
		// over maximum or next-level value, such as "50/240".
		String[] values = { "" + hero.level, hero.hp + "/" + hero.getBaseHp(), hero.mp + "/" + hero.getBaseMp(),
				"" + hero.getAttackPower(), "" + hero.getDefense(), hero.exp + "/" + hero.getExpForNextLevel() };
		g.setFont(font);
		for (int i = 0; i < labels.length; i++) {
			// Rows are 24 pixels apart from y 60, so experience, the sixth row, is at 60 + 5 * 24
			// = 180.
			int y = 60 + i * 24;
			g.setClip(0, 0, width, height);
			g.setColor(0xffff00);
			g.drawString(labels[i], 60, y, 0);
			MapScene.drawText(g, values[i], 0, y);
		}
	}

	public void keyPressed(int key) {
		if (key == Keys.rightSoft) {
			back();
			return;
		}
		int action = canvas.getGameAction(key);
		// With ItemScreen and WeaponScreen this forms the tab cycle that MenuTest walks: Menu,
		// Item, Weapon, Status, then Menu again.
		if (action == Canvas.LEFT) {
			MenuScreen.getInstance().enter(MapScene.getInstance());
		} else if (action == Canvas.RIGHT) {
			WeaponScreen.getInstance().enter(MapScene.getInstance());
		}
	}
}
