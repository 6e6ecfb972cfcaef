package game;

import lhq.j2me.game.AnimSprite;
import lhq.j2me.game.Assets;
import lhq.j2me.game.SceneSwitcher;

/**
 * 在后台切换场景并释放资源的任务
 */
final class StateLoader implements Runnable {
    private final LoadingScreen owner;

    StateLoader(LoadingScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            LoadingScreen.setLoading(this.owner, true);

            if (LoadingScreen.getTarget(this.owner) == 2) {
                // 清理所有游戏资源
                SceneSwitcher.cache.clear();

                // 清理英雄装备
                for (int i = 0; i < MapScene.hero.effects.length; i++) {
                    MapScene.hero.effects[i] = null;
                }

                // 重置地图场景
                MapScene.getInstance();
                MapScene.reset();

                // 释放英雄精灵
                AnimSprite.release(MapScene.hero.sprite);
                MapScene.hero.sprite = null;
                MapScene.hero = null;

                // 释放地图
                if (MapScene.map != null) {
                    MapScene.map.release();
                    MapScene.map = null;
                }

                // 释放各种精灵资源
                AnimSprite.release(MapScene.hpBarSprite);
                MapScene.hpBarSprite = null;

                AnimSprite.release(MapScene.hpBarFrame);
                MapScene.hpBarFrame = null;

                AnimSprite.release(MapScene.mpBarFrame);
                MapScene.mpBarFrame = null;

                AnimSprite.release(MapScene.textSprite);
                MapScene.textSprite = null;

                AnimSprite.release(MapScene.effectSprite);
                MapScene.effectSprite = null;

                AnimSprite.release(MapScene.digitSpriteTens);
                MapScene.digitSpriteTens = null;

                AnimSprite.release(MapScene.digitSpriteOnes);
                MapScene.digitSpriteOnes = null;

                AnimSprite.release(MapScene.lianjiSprite);
                MapScene.lianjiSprite = null;

                MapScene.tasks.removeAllElements();

                AnimSprite.release(KeyConfigScreen.sprite);
                KeyConfigScreen.sprite = null;

                AnimSprite.release(MessageDialog.sprite);
                MessageDialog.sprite = null;

                AnimSprite.release(HelpScreen.sprite);
                HelpScreen.sprite = null;

                AnimSprite.release(ResultScreen.backgroundSprite);
                ResultScreen.backgroundSprite = null;

                AnimSprite.release(ResultScreen.titleSprite);
                ResultScreen.titleSprite = null;

                AnimSprite.release(ResultScreen.numberSprite);
                ResultScreen.numberSprite = null;
                ResultScreen.resultData = null;

                // 释放各界面的精灵数组
                if (ShopScreen.sprites != null) {
                    for (int i = 0; i < ShopScreen.sprites.length; i++) {
                        AnimSprite.release(ShopScreen.sprites[i]);
                        ShopScreen.sprites[i] = null;
                    }
                    ShopScreen.sprites = null;
                }

                if (BagScreen.sprites != null) {
                    for (int i = 0; i < BagScreen.sprites.length; i++) {
                        AnimSprite.release(BagScreen.sprites[i]);
                        BagScreen.sprites[i] = null;
                    }
                    BagScreen.sprites = null;
                }

                if (MenuScreen2.menuSprites != null) {
                    for (int i = 0; i < MenuScreen2.menuSprites.length; i++) {
                        AnimSprite.release(MenuScreen2.menuSprites[i]);
                        MenuScreen2.menuSprites[i] = null;
                    }
                    MenuScreen2.menuSprites = null;
                }

                if (SaveScreen.sprites != null) {
                    for (int i = 0; i < SaveScreen.sprites.length; i++) {
                        AnimSprite.release(SaveScreen.sprites[i]);
                        SaveScreen.sprites[i] = null;
                    }
                    SaveScreen.sprites = null;
                }

                if (MenuScreen.sprites != null) {
                    for (int i = 0; i < MenuScreen.sprites.length; i++) {
                        AnimSprite.release(MenuScreen.sprites[i]);
                        MenuScreen.sprites[i] = null;
                    }
                    MenuScreen.sprites = null;
                }

                AnimSprite.release(WeaponScreen.backSprite);
                WeaponScreen.backSprite = null;

                AnimSprite.release(WeaponScreen.frontSprite);
                WeaponScreen.frontSprite = null;

                // 释放其他静态资源
                ItemDrop.icons = null;
                TipBox.content = null;
                Task.tasks = null;
                Equipment.icons = null;

                Assets.releaseAll();

                // 强制垃圾回收
                System.gc();
                Thread.sleep(100L);

                SceneLoader.getInstance().prepare();
                this.owner.linkedScreen = SceneLoader.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 1) {
                MapScene.getInstance();
                MapScene.reset();
                Assets.releaseAll();
                System.gc();
                Thread.sleep(100L);

                ResultScreen.getInstance();
                ResultScreen.setup(LoadingScreen.getResultValue(this.owner), LoadingScreen.getResultKind(this.owner));
                this.owner.linkedScreen = ResultScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 3) {
                // 进入 IntroScreen 第 0 段
                if (SceneLoader.sprites != null) {
                    for (int i = 0; i < SceneLoader.sprites.length; i++) {
                        AnimSprite.release(SceneLoader.sprites[i]);
                        SceneLoader.sprites[i] = null;
                    }
                    SceneLoader.sprites = null;
                }

                System.gc();
                IntroScreen.setStage(0);
                this.owner.linkedScreen = IntroScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 4) {
                // 进入 IntroScreen 第 1 段
                IntroScreen.story = null;
                System.gc();
                IntroScreen.setStage(1);
                this.owner.linkedScreen = IntroScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 5) {
                // 进入 IntroScreen 第 2 段
                IntroScreen.story = null;
                System.gc();
                IntroScreen.setStage(2);
                this.owner.linkedScreen = IntroScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 6) {
                // 进入 IntroScreen 第 3 段
                MapScene.getInstance();
                MapScene.reset();
                Assets.releaseAll();
                System.gc();
                Thread.sleep(100L);

                IntroScreen.setStage(3);
                this.owner.linkedScreen = IntroScreen.getInstance();

            } else {
                // 默认进入地图场景
                if (this.owner.linkedScreen == IntroScreen.getInstance()) {
                    if (SceneLoader.sprites != null) {
                        for (int i = 0; i < SceneLoader.sprites.length; i++) {
                            AnimSprite.release(SceneLoader.sprites[i]);
                            SceneLoader.sprites[i] = null;
                        }
                        SceneLoader.sprites = null;
                    }

                    IntroScreen.story = null;
                    IntroScreen.background = null;
                    System.gc();
                    Thread.sleep(100L);
                }

                MapScene.getInstance().enterMap(
                        LoadingScreen.getMapId(this.owner),
                        LoadingScreen.getSpawnX(this.owner),
                        LoadingScreen.getSpawnY(this.owner)
                );
                this.owner.linkedScreen = MapScene.getInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
