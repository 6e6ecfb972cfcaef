/*
 * A single-instance, two-choice screen drawn over its parent that turns music on or off. enter
 * loads seven UI sprites into a static array only when it is null, so they are reused across
 * visits until StateLoader releases them. keyPressed moves the choice or leaves, and both confirm
 * and cancel return to the previous screen.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Sprite;
import lhq.j2me.game.Keys;
import lhq.j2me.game.Screen;

/**
 * MenuScreen2 - 两个选项的菜单场景类
 */
public final class MenuScreen2 extends Screen {
    public static Sprite[] menuSprites; // 菜单精灵
    private static MenuScreen2 instance; // 单例实例
    private int selectedIndex; // 当前选中的菜单项索引

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    /**
     * 获取单例实例
     */
    public static MenuScreen2 getInstance() {
        if (instance == null) {
            instance = new MenuScreen2();
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private MenuScreen2() {
    }

    /**
     * 进入此菜单场景
     */
    public final void enter(Screen previousScreen) {
        super.enter(previousScreen);

        if (menuSprites == null) {
            // Sprites 1 to 4 swap depending on the selection, sprite 5 follows the selected row,
            // sprite 0 is drawn first and sprite 6 last.
            menuSprites = new Sprite[7];

            menuSprites[0] = Sprite.load("ui.an");
            menuSprites[0].setAction("yxxx", 0);

            menuSprites[1] = Sprite.load("ui.an");
            menuSprites[1].setAction("kai1", 0);

            menuSprites[2] = Sprite.load("ui.an");
            menuSprites[2].setAction("kai2", 0);

            menuSprites[3] = Sprite.load("ui.an");
            menuSprites[3].setAction("guan1", 0);

            menuSprites[4] = Sprite.load("ui.an");
            menuSprites[4].setAction("guan2", 0);

            menuSprites[5] = Sprite.load("ui.an");
            menuSprites[5].setAction("jtn", 0);

            menuSprites[6] = Sprite.load("ui.an");
            menuSprites[6].setAction("queding", 0);
        }
    }

    /**
     * 渲染菜单场景
     */
    public final void paint(Graphics g) {
        // 先渲染底层场景
        parent.paint(g);

        // 渲染遮罩
        GameUtil.drawTiled(g, GameUtil.background, 0, 0, screenWidth, screenHeight);

        // The parent screen is painted first, so it must be set. With selection 0, sprites 1 and 4
        // show and the marker sits at y -110; with selection 1, sprites 2 and 3 show and the
        // marker moves to -170.
        if (menuSprites != null) {
            menuSprites[0].paint(g, 0, 0);

            // 根据选中项渲染两个选项和光标
            if (selectedIndex == 0) {
                menuSprites[1].paint(g, -110, -110);
                menuSprites[4].paint(g, -110, -170);
                menuSprites[5].paint(g, -140, -110);
            } else if (selectedIndex == 1) {
                menuSprites[2].paint(g, -110, -110);
                menuSprites[3].paint(g, -110, -170);
                menuSprites[5].paint(g, -140, -170);
            }

            // 渲染确认按钮
            menuSprites[6].paint(g, 0, -screenHeight + 17);
        }
    }

    /**
     * 处理按键事件
     */
    public final void keyPressed(int keyCode) {
        int gameAction = canvas.getGameAction(keyCode);

        // Confirming choice 0 sets volume 6 and starts 0.mid; choice 1 sets volume 0 and stops
        // playback. The right soft key leaves without touching the sound.
        if (keyCode == Keys.leftSoft || gameAction == Canvas.FIRE) {
            // 确认选择
            if (selectedIndex == 0) {
                SoundPlayer.setVolume(6);
                SoundPlayer.play("0.mid");
            } else {
                SoundPlayer.setVolume(0);
                SoundPlayer.stop();
            }
            back();
        } else if (keyCode == Keys.rightSoft) {
            back();
        } else if (gameAction == Canvas.DOWN) {
            // 向下移动光标到第二选项
            selectedIndex = 1;
        } else if (gameAction == Canvas.UP) {
            // 向上移动光标到第一选项
            selectedIndex = 0;
        }
    }

    public final void keyReleased(int keyCode) {
    }
}
