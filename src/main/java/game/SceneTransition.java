/*
 * A singleton transition screen that works in three phases. It fades the old screen out, hands
 * painting to an embedded LoadingScreen while its thread runs, then fades in the screen left in
 * the loader's parent and makes it current. The public entry points differ only in the target code
 * given to setup: 0 for a map, 1 for the result, 2 for the title, and 3 or more for scripted
 * stages.
 */
package game;

import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Screen;

/**
 * 场景切换：画面渐黑，LoadingScreen 在后台载入，再从黑色渐显出新画面
 */
public final class SceneTransition extends Screen {

	private static SceneTransition instance;
	private final FadeEffect fade = new FadeEffect();
	private final LoadingScreen loader = new LoadingScreen();
	/** 0-渐黑, 1-载入中, 2-渐显 */
	private int phase;
	private Screen next;

	public static SceneTransition getInstance() {
		if (instance == null) {
			instance = new SceneTransition();
		}
		return instance;
	}

	private SceneTransition() {
	}

	private void begin(Screen from, int target, String map, int x, int y, int value, int kind) {
		loader.setup(target, map, x, y, value, kind);
		phase = 0;
		fade.startFadeIn();
		enter(from);
	}

	/** 进入地图 */
	public void loadMap(Screen from, String map, int x, int y) {
		// The result value and kind are unused for maps, so they are passed as 0.
		begin(from, 0, map, x, y, 0, 0);
	}

	/** 通关，显示结果 */
	public void endGame(Screen from) {
		begin(from, 1, null, 0, 0, MapScene.hero.level, 0);
	}

	/** 回到标题 */
	public void quit(Screen from) {
		begin(from, 2, null, 0, 0, 0, 0);
	}

	/** 开场白或结尾的第 stage 段 */
	public void loadEndCg(Screen from, int stage) {
		begin(from, stage + 3, null, 0, 0, 0, 0);
	}

	/** 大地图上的一处 */
	public void openBigMap(Screen from, int side, int screenId) {
		MapRecord record = MapRecord.find(side, screenId);
		loadMap(from, record.map, record.x, record.y);
	}

	public void update() {
		if (phase == 0 && fade.state == 2) {
			phase = 1;
			// The loader enters with this screen's parent, which is the screen being left. Phase 2
			// then takes the loader's parent as the screen to show.
			loader.enter(parent);
		} else if (phase == 1 && loader.isDone()) {
			phase = 2;
			next = loader.parent;
			fade.startFadeOut();
		} else if (phase == 2 && fade.state == 0) {
			current = next;
		}
	}

	public void paint(Graphics g) {
		if (phase == 0) {
			parent.paint(g);
		} else if (phase == 1) {
			loader.paint(g);
			// Returns before fade.render, so no fade is drawn while loading.
			return;
		} else {
			next.paint(g);
		}
		fade.render(g);
	}
}
