/*
 * Sets the game up once and pauses it whenever the application is paused or hidden. pauseApp and
 * hideNotify run the same pause steps.
 */
package game;

import lhq.j2me.game.Engine;
import lhq.j2me.game.Keys;
import lhq.j2me.game.MIDlhq;
import lhq.j2me.game.ResourcePack;
import lhq.j2me.game.Screen;

/**
 * 游戏入口
 */
public class main extends MIDlhq {
    public static boolean paused = false;

    public void startApp() {
        // The null check makes later startApp calls, such as on resume, skip everything here,
        // including super.startApp.
        if (Engine.resources == null) {
            Engine.resources = new ResourcePack("P25");

            // 初始化左右软键键值
            Keys.leftSoft = -6;
            Keys.rightSoft = -7;

            // 设置屏幕分辨率
            Screen.screenWidth = 240;
            Screen.screenHeight = 320;

            Engine.game = new GameLoop();

            super.startApp();
        }
    }

    public void pauseApp() {
        // 调用父类方法
        super.pauseApp();

        // 游戏暂停处理
        if (!paused) {
            // Stopping sound and showing the message happen only while paused is still false; the
            // Engine pause and hero idle below run on every call.
            paused = true;
            SoundPlayer.stop();

            // Skipped when the dialog is already current, so it never gets itself as the screen to
            // return to.
            if (Screen.current != MessageDialog.getInstance()) {
                MessageDialog.getInstance().show(Screen.current, "\u6e38\u620f\u6682\u505c\uff01\n\u63095\u952e\u7ee7\u7eed\u6e38\u620f\u3002");
            }
        }

        Engine.pause();

        // 让英雄待机
        if (MapScene.hero != null && MapScene.hero.sprite != null) {
            MapScene.hero.playIdle();
        }

        System.out.println("pauseApp");
    }

    public final void hideNotify() {
        // 游戏暂停处理
        if (!paused) {
            paused = true;
            SoundPlayer.stop();

            if (Screen.current != MessageDialog.getInstance()) {
                MessageDialog.getInstance().show(Screen.current, "\u6e38\u620f\u6682\u505c\uff01\n\u63095\u952e\u7ee7\u7eed\u6e38\u620f\u3002");
            }
        }

        Engine.pause();

        // 让英雄待机
        if (MapScene.hero != null && MapScene.hero.sprite != null) {
            MapScene.hero.playIdle();
        }

        System.out.println("hideNotify");
    }
}
