package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.AnimSprite;
import lhq.j2me.game.Engine;
import lhq.j2me.game.Screen;

/**
 * MenuScreen2 - 两个选项的菜单场景类
 */
public final class MenuScreen2 extends Screen {
    public static AnimSprite[] menuSprites; // 菜单精灵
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
            menuSprites = new AnimSprite[7];

            menuSprites[0] = AnimSprite.load("ui.an");
            menuSprites[0].setActionByName("yxxx", 0);

            menuSprites[1] = AnimSprite.load("ui.an");
            menuSprites[1].setActionByName("kai1", 0);

            menuSprites[2] = AnimSprite.load("ui.an");
            menuSprites[2].setActionByName("kai2", 0);

            menuSprites[3] = AnimSprite.load("ui.an");
            menuSprites[3].setActionByName("guan1", 0);

            menuSprites[4] = AnimSprite.load("ui.an");
            menuSprites[4].setActionByName("guan2", 0);

            menuSprites[5] = AnimSprite.load("ui.an");
            menuSprites[5].setActionByName("jtn", 0);

            menuSprites[6] = AnimSprite.load("ui.an");
            menuSprites[6].setActionByName("queding", 0);
        }
    }

    /**
     * 渲染菜单场景
     */
    public final void render(Graphics g) {
        // 先渲染底层场景
        linkedScreen.render(g);

        // 渲染遮罩
        DrawUtil.drawShade(g, DrawUtil.shade, 0, 0, screenWidth, screenHeight);

        if (menuSprites != null) {
            menuSprites[0].draw(g, 0, 0);

            // 根据选中项渲染两个选项和光标
            if (selectedIndex == 0) {
                menuSprites[1].draw(g, -110, -110);
                menuSprites[4].draw(g, -110, -170);
                menuSprites[5].draw(g, -140, -110);
            } else if (selectedIndex == 1) {
                menuSprites[2].draw(g, -110, -110);
                menuSprites[3].draw(g, -110, -170);
                menuSprites[5].draw(g, -140, -170);
            }

            // 渲染确认按钮
            menuSprites[6].draw(g, 0, -screenHeight + 17);
        }
    }

    /**
     * 处理按键事件
     */
    public final void onKey(int keyCode) {
        int gameAction = canvas.getGameAction(keyCode);

        if (keyCode == Engine.leftSoftKey || gameAction == 8) {
            // 确认选择
            if (selectedIndex == 0) {
                SoundPlayer.setVolume(6);
                SoundPlayer.play("0.mid");
            } else {
                SoundPlayer.setVolume(0);
                SoundPlayer.stop();
            }
            close();
        } else if (keyCode == Engine.rightSoftKey) {
            close();
        } else if (gameAction == 6) {
            // 向下移动光标到第二选项
            selectedIndex = 1;
        } else if (gameAction == 1) {
            // 向上移动光标到第一选项
            selectedIndex = 0;
        }
    }

    public final void onKeyUp(int keyCode) {
    }
}
