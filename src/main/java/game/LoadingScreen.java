/*
 * Runs a StateLoader on a new thread when entered; once that thread has ended, update makes the
 * SceneTransition singleton current. setup must come before enter, because the loader reads the
 * target, map, spawn point and result values through the static accessors. The screen paints over
 * black: the title screen's cached frame, the animated loading sprite, and a text prompt while
 * loading is set.
 */
package game;

import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Screen;

/**
 * 载入画面：在线程中运行 StateLoader，载入完成后交回 SceneTransition
 * StateLoader 把载入后要进入的画面放进 parent
 */
public final class LoadingScreen extends Screen {
	private int target;
	private String mapId;
	private int spawnX, spawnY;
	private int resultValue, resultKind;
	private boolean loading;
	private Thread thread;

	void setup(int target, String mapId, int x, int y, int value, int kind) {
		this.target = target;
		this.mapId = mapId;
		this.spawnX = x;
		this.spawnY = y;
		this.resultValue = value;
		this.resultKind = kind;
	}

	public void enter(Screen from) {
		super.enter(from);
		loading = true;
		thread = new Thread(new StateLoader(this));
		thread.start();
	}

	/** 线程已结束 */
	boolean isDone() {
		// Returns false until enter has started a thread, so update does nothing before then.
		return thread != null && !thread.isAlive();
	}

	public void update() {
		if (isDone()) {
			loading = false;
			current = SceneTransition.getInstance();
		}
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (SceneLoader.cachedFrame != null) {
			SceneLoader.cachedFrame.paint(g, 0, 0);
		}
		if (SceneLoader.cachedSprite != null) {
			SceneLoader.cachedSprite.paint(g, 0, 0);
			SceneLoader.cachedSprite.nextFrame();
		}
		if (loading) {
			g.setColor(0xffffff);
			g.drawString("载入中...", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * These static accessors take the owning screen, letting the loader set its flag and read its
	 * private fields.
	 */
	static void setLoading(LoadingScreen owner, boolean loading) {
		owner.loading = loading;
	}

	static int getTarget(LoadingScreen owner) {
		return owner.target;
	}

	static String getMapId(LoadingScreen owner) {
		return owner.mapId;
	}

	static int getSpawnX(LoadingScreen owner) {
		return owner.spawnX;
	}

	static int getSpawnY(LoadingScreen owner) {
		return owner.spawnY;
	}

	static int getResultValue(LoadingScreen owner) {
		return owner.resultValue;
	}

	static int getResultKind(LoadingScreen owner) {
		return owner.resultKind;
	}
}
