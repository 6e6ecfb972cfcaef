/*
 * Lets the player upgrade the equipment in the first slot. FIRE or the left soft key checks that
 * the hero holds enough of material id 0 and deducts it. It then rolls for success and starts an
 * animation; `update` advances the animation timer until it applies the result, saves the game and
 * shows a message. While `enhancing` is set, all input is ignored. `refreshHint` rebuilds the
 * requirement text that `paint` scrolls inside the layout box.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;
import lhq.j2me.game.Sprite;

/**
 * 强化界面
 */
public final class ForgeScreen extends Screen {

	private static ForgeScreen instance;

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Sprite[] sprites;
	/** 当前选项 */
	private int state;
	/**
	 * Position and size of the clipped hint box: x, y, width, height.
	 */
	private int[] layout = { 36, 172, 166, 88 };
	/** 说明 */
	private Vector lines;
	/** 滚动条控制 */
	private int scrollY;
	private boolean enhancing = false;
	/**
	 * `timer` grows by 4 per update. On failure the animation ends once `timer` passes `target`
	 * (20..100); on success it ends past 130.
	 */
	private int timer;
	private int target;
	private boolean success = false;

	public static ForgeScreen getInstance() {
		if (instance == null) {
			instance = new ForgeScreen();
		}
		return instance;
	}

	private ForgeScreen() {
		loadResources();
	}

	public static void loadResources() {
		if (sprites == null) {
			sprites = new Sprite[2];
			sprites[0] = Sprite.load("ui.an");
			sprites[0].setAction("wqsj", 0);
			sprites[1] = Sprite.load("ui.an");
			sprites[1].setAction("dh2", 0);
		}
	}

	public void enter(Screen parent) {
		state = 0;
		refreshHint();
		enhancing = false;
		super.enter(parent);
	}

	/**
	 * Example: a success finishes after 33 updates (132 > 130); a failure with target 60 finishes
	 * after 16 updates (64 > 60).
	 */
	public void update() {
		if (enhancing) {
			timer += 4;
			if (!success) {
				if (timer > target) {
					enhancing = false;
					timer = 0;
					MapScene.hero.equipment[0].onForgeFailure();
					refreshHint();
					MapScene.saveGame();
					MessageDialog.getInstance().show(this, "强化失败！");
				}

			} else {
				if (timer > 130) {
					enhancing = false;
					timer = 0;
					// The result changes the required material, so the hint is rebuilt before
					// saving and showing the message.
					MapScene.hero.equipment[0].onForgeSuccess();
					refreshHint();
					MapScene.saveGame();
					MessageDialog.getInstance().show(this, "强化成功！");
				}
			}

		}
	}

	public void paint(Graphics g) {
		parent.paint(g);

		// 设置字体
		g.setFont(font);

		// 绘背
		g.setClip(0, 0, width, height);
		// Tiles the background across the screen. The +1 on each count covers the partial tile at
		// the right and bottom edges.
		for (int tx = 0, ty = 0, tx_max = width / GameUtil.background.getWidth() + 1, ty_max = height
				/ GameUtil.background.getHeight() + 1, i = 0; i < ty_max; i++, ty += GameUtil.background
				.getHeight()) {
			for (int j = 0; j < tx_max; j++)
				g.drawImage(GameUtil.background, tx + j * GameUtil.background.getWidth(), ty, 0);
		}
		sprites[0].paint(g, 0, 0);
		sprites[0].nextFrame();
		g.setClip(0, 0, width, height);

		int py = 44; // 起始y坐标
		if (lines != null) {
			g.setClip(layout[0], layout[1], layout[2], layout[3]);
			g.setFont(font);
			// 判断各行总高度
			int lineHeight = lines.size() * (font.getHeight() + 2);
			// 判断是否可以滚动
			if (lineHeight < layout[3]) {
				scrollY = layout[1] + 1;
			} else if (--scrollY < layout[1] - lineHeight) {
				scrollY = layout[1] + layout[3];
			}
			py = scrollY;
			for (int i = 0; i < lines.size(); i++) {
				char[] line = (char[]) lines.elementAt(i);
				// The first line, the header, is drawn yellow and the rest white.
				if (i == 0) {
					g.setColor(0xf2f047);
				} else {
					g.setColor(0xffffff);
				}
				// The 15-pixel indent matches the wrap width of `layout[2] - 15` used in
				// `refreshHint`.
				g.drawChars(line, 0, line.length, layout[0] + 5 + 10, py, 0);
				py += font.getHeight() + 2;
			}
		}
		// 绘文字
		for (int j = 0; j < MapScene.hero.equipment.length; j++) {
			// 如果是空的 则无需绘制
			if (MapScene.hero.equipment[j] != null) {
				g.setClip(0, 0, width, height);
				g.setColor(0xf2f047);
				g.setFont(font);
				// The description's y position is relative to where the hint text ended. It uses a
				// different offset at level 10, where `refreshHint` shows the maxed-out text
				// instead.
				if (Equipment.forgeLevel == 10)
					g.drawString(MapScene.hero.equipment[j].getDescription(), 50, py - 43, 0);
				else
					g.drawString(MapScene.hero.equipment[j].getDescription(), 50, py - 63, 0);
			}
			// 强化文字动画
			if (0 == j && this.enhancing) {
				sprites[1].y = -100;
				sprites[1].paint(g, 0, 0);
				sprites[1].nextFrame();

				g.setColor(0xf2f047);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_LARGE));
				g.setClip(0, 0, width, height);
				g.drawString("强化中...", 50, py - 73, 0);
			}
			// `py` advances for every slot, including empty ones, so each description keeps its
			// slot's row.
			py += font.getHeight() + 2;
		}
	}

	public void keyPressed(int key) {
		if (this.enhancing) {
			return;
		}
		// 有右软键按下
		if (key == Keys.rightSoft) {
			back();
			return;
		}

		int gameAction = canvas.getGameAction(key);
		// 有上下移动键按下
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			return;
		} else if (gameAction == Canvas.FIRE || key == Keys.leftSoft) { // 有确认键按下
			if (MapScene.hero.equipment[0] == null)
				return;
			// Level 10 is the cap, so no material is checked or taken.
			if (Equipment.forgeLevel >= 10) {
				return;
			}
			// The cost rises 50 per level; for example, level 3 needs 100 + 150 = 250.
			ItemDrop require = ItemDrop.create(0, 100 + Equipment.forgeLevel * 50);

			// 判断强化条件
			boolean enough = false;
			System.out.println(MapScene.hero.items.size());
			for (int i = 0; i < MapScene.hero.items.size(); i++) {
				ItemDrop item = (ItemDrop) MapScene.hero.items.elementAt(i);
				// Any single stack with the right id and enough count qualifies; counts from
				// several stacks are not added together.
				if (require.id == item.id && item.count >= require.count) {
					enough = true;
				}
			}

			// 条件不足
			if (!enough) {
				MessageDialog.getInstance().show(this,
						"强化失败！" + require.name + "不够！");
				return;
			}

			// 条件足够
			onDialogResult(0);
		}
	}

	public void onDialogResult(int index) {
		// Makes this screen the active one again.
		current = this;
		switch (index) {
			case 0:
				// 扣除强化材料
				ItemDrop require = ItemDrop.create(0, 100 + Equipment.forgeLevel * 50);
				for (int i = 0; i < MapScene.hero.items.size(); i++) {
					ItemDrop item = (ItemDrop) MapScene.hero.items.elementAt(i);
					if (require.id == item.id) {
						if (item.count - require.count <= 0) {
							item.count -= require.count;
							break;
						}
						item.count -= require.count;
					}
				}
				// Success when the roll is below 9 × (11 − level). For example, the threshold is
				// 99 at level 0 and 18 at level 9.
				int roll = Sprite.random(0, 100);
				// 强化成功概率＝9*（11－当前强化级数）
				if (roll <  9 * (10 + 1 - Equipment.forgeLevel)) {
					success = true;
				} else {
					success = false;
					// A random failure threshold makes the length of the failure animation vary.
					target = Sprite.random(20, 100);
				}
				enhancing = true;

				timer = 0;
				break;
		}
	}

	/**
	 * Does nothing when the first slot is empty, so the previous text stays. Resets the scroll
	 * position to 10 pixels into the box.
	 */
	private void refreshHint() {
		if (MapScene.hero.equipment[0] == null)
			return;
		if (Equipment.forgeLevel >= 10) {
			lines = GameUtil.wrapText(
					"最强化！",
					font, layout[2] - 15);
			scrollY = layout[1] + 10;
			return;
		}
		String str = "强化需要材料：\n";
		ItemDrop require = ItemDrop.create(0, 100 + Equipment.forgeLevel * 50);
		str += "  " + require.name + " x " + require.count;
		lines = GameUtil.wrapText(str,
				font, layout[2] - 15);
		scrollY = layout[1] + 10;
	}
}
