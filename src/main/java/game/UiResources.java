/*
 * Loads the dialog frame, cursor and selection box sprites from ui.an once, into static fields
 * that the dialog screens share.
 */
package game;

import lhq.j2me.game.Sprite;

/**
 * 对话框的框、光标和选中框，PromptScreen 与 DialogScreen 共用
 */
public final class UiResources {
	public static Sprite sprite, subSprite, frame;

	public static void loadResources() {
		if (sprite == null) {
			sprite = Sprite.load("ui.an");
			sprite.setAction("dhk", 0);
			subSprite = Sprite.load("ui.an");
			subSprite.setAction("jtn", 0);
			frame = Sprite.load("ui.an");
			frame.setAction("xzk", 0);
		}
	}
}
