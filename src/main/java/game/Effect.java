/*
 * Draws a 140-pixel health bar whose red fill is value/max of the width, with an optional icon and
 * a white outline.
 */
package game;

import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Sprite;

/**
 * 血条：max 为满值，value 为当前值，startTime 为最近一次显示的时刻
 */
public final class Effect {
	public int max;
	public int value;
	public long startTime;
	private Sprite icon;

	public Effect(int max, Sprite icon) {
		this.max = max;
		this.value = max;
		this.icon = icon;
		this.startTime = System.currentTimeMillis();
	}

	public void paint(Graphics g, int x, int y) {
		if (icon != null) {
			icon.paint(g, -x, -y);
		}
		g.setColor(0x400000);
		g.fillRect(x, y - 6, 140, 6);
		g.setColor(0xff2020);
		// Negative values clamp to an empty bar. For example, value 35 of max 100 fills 140*35/100
		// = 49 pixels.
		g.fillRect(x, y - 6, 140 * Math.max(value, 0) / max, 6);
		g.setColor(0xffffff);
		g.drawRect(x, y - 6, 140, 6);
	}
}
