/*
 * Runs the screen switch a LoadingScreen waits for, chosen by the owner's target code. It flags
 * the owner as loading, frees resources for that path and stores the next screen in owner.parent.
 * Target 2 tears down the whole game and goes to SceneLoader. Target 1 opens ResultScreen with the
 * owner's result values. Targets 3 to 6 open IntroScreen stages 0 to 3. Any other code enters the
 * map at the owner's map id and spawn point. An exception is printed and does not set a new
 * owner.parent.
 */
package game;

import lhq.j2me.game.Sprite;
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
                for (int i = 0; i < MapScene.hero.equipment.length; i++) {
                    // Equipment slots are emptied before the hero reference is dropped below.
                    MapScene.hero.equipment[i] = null;
                }

                // 重置地图场景
                MapScene.getInstance();
                MapScene.reset();

                // 释放英雄精灵
                Sprite.release(MapScene.hero.sprite);
                // The sprite is released through MapScene.hero, so this must come before hero is
                // set to null.
                MapScene.hero.sprite = null;
                MapScene.hero = null;

                // 释放地图
                if (MapScene.map != null) {
                    // The map may already be gone, hence the null check; the single sprites below
                    // are released without one.
                    MapScene.map.release();
                    MapScene.map = null;
                }

                // 释放各种精灵资源
                Sprite.release(MapScene.hpBarSprite);
                // Each field is nulled after its release, so its screen reloads the sprites on
                // next entry, as MenuScreen2.enter does when menuSprites is null.
                MapScene.hpBarSprite = null;

                Sprite.release(MapScene.hpBarFrame);
                MapScene.hpBarFrame = null;

                Sprite.release(MapScene.mpBarFrame);
                MapScene.mpBarFrame = null;

                Sprite.release(MapScene.textSprite);
                MapScene.textSprite = null;

                Sprite.release(MapScene.effectSprite);
                MapScene.effectSprite = null;

                Sprite.release(MapScene.digitSpriteTens);
                MapScene.digitSpriteTens = null;

                Sprite.release(MapScene.digitSpriteOnes);
                MapScene.digitSpriteOnes = null;

                Sprite.release(MapScene.lianjiSprite);
                MapScene.lianjiSprite = null;

                // Pending map tasks are dropped along with the scene.
                MapScene.tasks.removeAllElements();

                Sprite.release(KeyConfigScreen.sprite);
                KeyConfigScreen.sprite = null;

                Sprite.release(MessageDialog.sprite);
                MessageDialog.sprite = null;

                Sprite.release(HelpScreen.sprite);
                HelpScreen.sprite = null;

                Sprite.release(ResultScreen.backgroundSprite);
                ResultScreen.backgroundSprite = null;

                Sprite.release(ResultScreen.titleSprite);
                ResultScreen.titleSprite = null;

                Sprite.release(ResultScreen.numberSprite);
                ResultScreen.numberSprite = null;
                ResultScreen.resultData = null;

                // 释放各界面的精灵数组
                if (ForgeScreen.sprites != null) {
                    // Arrays are released element by element, and then the array field itself is
                    // nulled.
                    for (int i = 0; i < ForgeScreen.sprites.length; i++) {
                        Sprite.release(ForgeScreen.sprites[i]);
                        ForgeScreen.sprites[i] = null;
                    }
                    ForgeScreen.sprites = null;
                }

                if (ItemScreen.sprites != null) {
                    for (int i = 0; i < ItemScreen.sprites.length; i++) {
                        Sprite.release(ItemScreen.sprites[i]);
                        ItemScreen.sprites[i] = null;
                    }
                    ItemScreen.sprites = null;
                }

                if (MenuScreen2.menuSprites != null) {
                    for (int i = 0; i < MenuScreen2.menuSprites.length; i++) {
                        Sprite.release(MenuScreen2.menuSprites[i]);
                        MenuScreen2.menuSprites[i] = null;
                    }
                    MenuScreen2.menuSprites = null;
                }

                if (StatusScreen.sprites != null) {
                    for (int i = 0; i < StatusScreen.sprites.length; i++) {
                        Sprite.release(StatusScreen.sprites[i]);
                        StatusScreen.sprites[i] = null;
                    }
                    StatusScreen.sprites = null;
                }

                if (MenuScreen.menuSprites != null) {
                    for (int i = 0; i < MenuScreen.menuSprites.length; i++) {
                        Sprite.release(MenuScreen.menuSprites[i]);
                        MenuScreen.menuSprites[i] = null;
                    }
                    MenuScreen.menuSprites = null;
                }

                Sprite.release(WeaponScreen.sprite);
                WeaponScreen.sprite = null;

                Sprite.release(WeaponScreen.subSprite);
                WeaponScreen.subSprite = null;

                // 释放其他静态资源
                ItemDrop.icons = null;
                // These static caches are dropped without a release call.
                MapScene.tipPanel = null;
                Task.tasks = null;
                Equipment.icons = null;

                Assets.releaseAll();

                // 强制垃圾回收
                System.gc();
                // After requesting collection, the thread waits 100 ms before building the next
                // screen.
                Thread.sleep(100L);

                // SceneLoader is prepared only after everything above is freed, and then it
                // becomes the next screen.
                SceneLoader.getInstance().prepare();
                this.owner.parent = SceneLoader.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 1) {
                // Keeps the hero but resets the map scene and releases shared assets, then sets up
                // the results screen with the owner's result value and kind.
                MapScene.getInstance();
                MapScene.reset();
                Assets.releaseAll();
                System.gc();
                Thread.sleep(100L);

                ResultScreen.getInstance();
                ResultScreen.setup(LoadingScreen.getResultValue(this.owner), LoadingScreen.getResultKind(this.owner));
                this.owner.parent = ResultScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 3) {
                // 进入 IntroScreen 第 0 段
                if (SceneLoader.sprites != null) {
                    // Leaving SceneLoader for the first intro stage frees its sprites; the null
                    // check makes a repeat run skip the loop.
                    for (int i = 0; i < SceneLoader.sprites.length; i++) {
                        Sprite.release(SceneLoader.sprites[i]);
                        SceneLoader.sprites[i] = null;
                    }
                    SceneLoader.sprites = null;
                }

                System.gc();
                IntroScreen.setStage(0);
                this.owner.parent = IntroScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 4) {
                // 进入 IntroScreen 第 1 段
                IntroScreen.story = null;
                // Targets 4 and 5 drop the previous stage's story before IntroScreen moves to the
                // next stage.
                System.gc();
                IntroScreen.setStage(1);
                this.owner.parent = IntroScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 5) {
                // 进入 IntroScreen 第 2 段
                IntroScreen.story = null;
                System.gc();
                IntroScreen.setStage(2);
                this.owner.parent = IntroScreen.getInstance();

            } else if (LoadingScreen.getTarget(this.owner) == 6) {
                // 进入 IntroScreen 第 3 段
                MapScene.getInstance();
                MapScene.reset();
                Assets.releaseAll();
                System.gc();
                Thread.sleep(100L);

                IntroScreen.setStage(3);
                this.owner.parent = IntroScreen.getInstance();

            } else {
                // 默认进入地图场景
                if (this.owner.parent == IntroScreen.getInstance()) {
                    // owner.parent still holds the screen shown before loading, so intro-only
                    // resources are freed only when the map is entered from IntroScreen.
                    if (SceneLoader.sprites != null) {
                        for (int i = 0; i < SceneLoader.sprites.length; i++) {
                            Sprite.release(SceneLoader.sprites[i]);
                            SceneLoader.sprites[i] = null;
                        }
                        SceneLoader.sprites = null;
                    }

                    IntroScreen.story = null;
                    IntroScreen.background = null;
                    System.gc();
                    Thread.sleep(100L);
                }

                // MapScene becomes the next screen only after enterMap returns without throwing.
                MapScene.getInstance().enterMap(
                        LoadingScreen.getMapId(this.owner),
                        LoadingScreen.getSpawnX(this.owner),
                        LoadingScreen.getSpawnY(this.owner)
                );
                this.owner.parent = MapScene.getInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
