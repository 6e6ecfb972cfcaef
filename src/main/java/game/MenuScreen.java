/*
 * Pause menu with four entries (cursor 0 to 3): resume, a second menu, help and exit. Up and down
 * move the cursor with wraparound, and left and right jump to the item and status screens. FIRE or
 * the left soft key performs the entry. Exit opens a yes/no prompt whose answer comes back through
 * `onDialogResult`, with `action` recording which question was asked.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 菜单
 */
public final class MenuScreen extends Screen {

	/** 是否正在等待确认 */
	public static boolean confirming;
	private static MenuScreen instance;
	public static Sprite[] menuSprites;
	/** 当前选项 */
	private int cursor;
	private String action;

	public static MenuScreen getInstance() {
		if (instance == null) {
			instance = new MenuScreen();
		}
		return instance;
	}

	private MenuScreen() {
		loadResources();
	}

	public static void loadResources() {
		if (menuSprites == null) {
			menuSprites = new Sprite[3];
			menuSprites[0] = Sprite.load("ui.an");
			menuSprites[0].setAction("xt", 0);
			menuSprites[1] = Sprite.load("ui.an");
			menuSprites[1].setAction("tmk", 0);
			menuSprites[2] = Sprite.load("ui.an");
			menuSprites[2].setAction("xtz", 0);
		}
	}

	public void enter(Screen parent) {
		cursor = 0;
		super.enter(parent);
	}

	public void paint(Graphics g) {
		parent.paint(g);

		// 绘背
		GameUtil.drawTiled(g, GameUtil.background, 0, 0, width, height);
		menuSprites[0].paint(g, 0, 0);
		menuSprites[0].nextFrame();
		// The highlight sprite is offset by 26 pixels per cursor step.
		menuSprites[1].paint(g, 0, -cursor * 26);
		menuSprites[1].nextFrame();
		menuSprites[2].paint(g, 0, 0);
		menuSprites[2].nextFrame();
	}

	public void keyPressed(int key) {
		// 有右软键按下
		if (key == Keys.rightSoft) {
			back();
			return;
		}

		int gameAction = canvas.getGameAction(key);
		// 有上移动键按下
		if (gameAction == Canvas.UP) {
			// Wraps around: up from 0 goes to 3, and down from 3 goes to 0.
			cursor--;
			if (cursor < 0)
				cursor = 3;
			return;
			// 有下移动键按下
		} else if (gameAction == Canvas.DOWN) {
			cursor++;
			if (cursor > 3)
				cursor = 0;
			return;
		} else if (gameAction == Canvas.LEFT) {
			// These screens get the map scene as parent, not this menu.
			ItemScreen.getInstance().enter(MapScene.getInstance());
			return;
		} else if (gameAction == Canvas.RIGHT) {
			StatusScreen.getInstance().enter(MapScene.getInstance());
			return;

		} else if (gameAction == Canvas.FIRE || key == Keys.leftSoft) {
			if (cursor == 0) {
				confirming = false;
				back();
			} else if (cursor == 1) {
				confirming = false;
				MenuScreen2.getInstance().enter(this);
			} else if (cursor == 2) {
				confirming = false;
				HelpScreen.getInstance().show(this, 1);
			} else if (cursor == 3) {
				action = "exit";
				confirming = true;
				PromptScreen.getInstance().show(this, "确定要退出游戏吗？",
						new String[] { "是", "否" });
			}
		}
	}

	public void onDialogResult(int result) {
		// Makes the menu active again after the prompt closes.
		current = this;
		if ("sound".equals(action)) {
			// Result 0 sets volume 6 and starts the music; any other result mutes and stops it.
			if (result == 0) {
				SoundPlayer.setVolume(6);
				SoundPlayer.play("0.mid");
			} else {
				SoundPlayer.setVolume(0);
				SoundPlayer.stop();
			}
		} else if ("exit".equals(action)) {
			// Result 0 is the first option, "是".
			if (result == 0) {
				SceneTransition.getInstance().quit(this);
			}
		}
	}
}
