/*
 * Runs the game thread: it prepares and enters the title screen, then each frame updates the
 * current screen under the engine lock and repaints synchronously.
 */
package game;

import lhq.j2me.game.EngineCanvas;
import lhq.j2me.game.Screen;

/**
 * 游戏主循环：打开标题画面，然后每帧更新并重绘当前画面
 */
final class GameLoop implements Runnable {
	/** 每帧毫秒数（约每秒 15 帧） */
	private static int frameTime = 66;

	public void run() {
		SceneLoader.getInstance().prepare();
		SceneLoader.getInstance().enter(null);
		while (true) {
			long start = System.currentTimeMillis();
			synchronized (EngineCanvas.LOCK) {
				if (Screen.current != null) {
					Screen.current.update();
				}
			}
			Screen.canvas.repaint();
			Screen.canvas.serviceRepaints();
			// Sleeps out the rest of the 66 ms frame, at least 1 ms. For example, a frame that
			// took 50 ms sleeps 16 ms.
			long rest = frameTime - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
