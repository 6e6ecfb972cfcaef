/*
 * Shows a defeat image over the parent screen, then waits for FIRE to leave. Each update moves a
 * shared timer that sets the image's y position and controls the blinking exit hint. For the first
 * 20 updates the hint is hidden and keys are ignored.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lhq.j2me.game.Screen;

public final class DefeatScreen extends Screen {

	private static DefeatScreen instance;

	public static DefeatScreen getInstance() {
		if (instance == null) {
			instance = new DefeatScreen();
		}
		return instance;
	}

	private DefeatScreen() {

	}

	public void enter(Screen parent) {
		timer = 0;
		super.enter(parent);
	}

	public void update() {
		// The timer climbs from 0 to 101 once after entering, then wraps back to 20. The image's
		// bottom edge therefore slides down to y=100 and then repeats the 20..100 sweep.
		if (++timer > 100) {
			timer = 20;
		}
	}
	private int timer;
	private static Image failImage;
	private static String exitHint = "按5键退出";

	public void paint(Graphics g) {
		parent.paint(g);
		// 绘背
		GameUtil.drawTiled(g, GameUtil.background, 0, 0, width, height);
		// 失败图片
		if (failImage == null) {
			try {
				failImage = Image.createImage("/youxishibai.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The image is drawn only if loading succeeded; a failed load just prints the stack trace
		// and draws nothing.
		if (failImage != null)
			g.drawImage(failImage, width / 2, timer, Graphics.HCENTER
					| Graphics.BOTTOM);

		// 提示退出
		if (timer < 20)
			return;
		// The hint is drawn on four frames out of every five (remainders 0 to 3), which makes it
		// blink.
		if (timer % 5 <= 3) {
			g.setColor(0xff0000);
			g.drawString(exitHint,
					(width - g
							.getFont().stringWidth(exitHint))
							/ 2, height - g.getFont().getHeight()
							- 2, 0);
		}
	}

	public void keyPressed(int key) {
		int action = canvas.getGameAction(key); // 取得按键对应的游戏动作
		if (timer < 20)
			return;
		// 有确认键按下
		if (action == Canvas.FIRE) {
			// The scene loader's mode is set before the quit transition starts. The static image
			// is cleared so that the next defeat reloads it.
			SceneLoader.getInstance().mode = 1;
			SceneTransition.getInstance().quit(this);
			failImage = null;
			return;
		}
	}
}
