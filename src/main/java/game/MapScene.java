/*
 * Runs the gameplay screen for one map at a time. `enterMap` loads shared resources and the enemy
 * stat table, builds the `GameMap` and sorts its objects into monsters, bosses and blockers, then
 * places the hero and follower and starts the script engine. Each tick, `update` runs hero and
 * enemy logic, combo scoring, drop collection, task checks and the camera, and `paint` draws the
 * map, the HUD and several short-lived effect lists. `keyPressed` turns keys into hero actions,
 * and `runScriptCommand` carries out commands from `ScriptEngine`. `saveGame` and `loadGame` write
 * and read the same save keys in the same layout, and all state sits in static fields that `reset`
 * clears between maps.
 */
package game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import lhq.j2me.game.Engine;
import lhq.j2me.game.GameMap;
import lhq.j2me.game.Screen;
import lhq.j2me.game.ScriptEngine;
import lhq.j2me.game.Sprite;

/**
 * Singleton screen whose state is static, so the static helpers below can reach the map, hero and
 * effect lists without an instance reference.
 */
public final class MapScene extends Screen {

    /**
     * Created lazily by getInstance; the private constructor means there is only ever this one
     * instance.
     */
    private static MapScene instance;
    /**
     * Small plain system font, set on the Graphics at the start of paint and again before the
     * level number is drawn.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Map state
    private static int backTimer = 0;
    /**
     * Null until enterMap builds it and again after reset releases it; update and paint return
     * early while it is null.
     */
    public static GameMap map;
    /**
     * Saved under "map" by saveGame and also used as the key to look up the map's package in
     * mappkg.txt.
     */
    private static String currentMapName;
    /**
     * Loaded from /mappkg.txt on the first enterMap and then kept; an empty string replaces a
     * missing file so the indexOf lookup simply finds nothing.
     */
    private static String mapPackageText;

    // Map objects that block movement
    private static Vector blockers = new Vector();

    // Hero
    public static Hero hero;

    // Main UI with HP and MP bars
    public static Sprite hpBarSprite, hpBarFrame, mpBarFrame;

    // Digit sprite used by drawText
    public static Sprite textSprite;

    // NPC follower sprite
    private static Sprite npcSprite;

    // Enemy stat table (name.an_level -> stats)
    private static Hashtable enemyStats;

    // Screen shake
    public static int shakeTimer = 0;
    /**
     * Painted at the screen origin only while shakeTimer is positive, at the end of paint.
     */
    public static Sprite effectSprite;

    // Level-up / task-ready animation
    private static Sprite taskSprite;

    // Attack effect sprites
    private static Vector projectiles = new Vector();

    // Item drops on ground
    private static Vector itemDrops = new Vector();

    /**
     * Only ever emptied here, by reset.
     */
    private static Vector pendingHits = new Vector();

    // Active tasks
    public static Vector tasks = new Vector();

    // Scoring / combo
    private static int maxCombo;   // max consecutive hits
    /**
     * Zeroed by reset; it is not changed anywhere else in this class.
     */
    public static int comboTotal;
    /**
     * Raised by one on each update in which the hero landed a hit, and cleared after a run of
     * misses.
     */
    public static int comboCount; // current combo chain
    /**
     * Counts consecutive updates without a hit; a hit sets it back to zero.
     */
    public static int missCount = 0;

    // Combo counters: {count, x, y, startY}
    private static Vector comboCounters = new Vector();
    /**
     * Sprites that play once: paint draws each one with camera offsets and drops it when its
     * action finishes.
     */
    public static Vector animations = new Vector();
    /**
     * Entries are {item id, screen x, screen y, frames left}, added when a type-0 drop is
     * collected.
     */
    private static Vector floatingTexts = new Vector();
    /**
     * Two digit sprites and a label sprite, repositioned and repainted once for each combo
     * counter.
     */
    public static Sprite digitSpriteTens, digitSpriteOnes, lianjiSprite;

    /**
     * Makes the all-killed event 700 fire at most once per map entry; reset clears it for the next
     * map.
     */
    private static boolean clearSent = false;

    // Tip display
    public static Effect tipPanel;

    // Pending prompt action
    private static String pendingAction;

    public static MapScene getInstance() {
        if (instance == null) instance = new MapScene();
        return instance;
    }

    private MapScene() {
    }

    /**
     * Releases the UI sprites and the map, and empties every per-map list and counter. The hero,
     * tasks, enemy table and HUD sprites survive, so they are reused on the next map.
     */
    public static void reset() {
        Sprite.release(UiResources.sprite);
        UiResources.sprite = null;
        Sprite.release(UiResources.subSprite);
        UiResources.subSprite = null;
        Sprite.release(UiResources.frame);
        UiResources.frame = null;
        if (map != null) {
            map.release();
            map = null;
        }
        clearSent = false;
        maxCombo = 0;
        comboTotal = 0;
        comboCount = 0;
        comboCounters.removeAllElements();
        animations.removeAllElements();
        floatingTexts.removeAllElements();
        itemDrops.removeAllElements();
        pendingHits.removeAllElements();
        projectiles.removeAllElements();
        blockers.removeAllElements();
        Monster.monsters.removeAllElements();
        Boss.bosses.removeAllElements();
    }

    /**
     * The order matters: old caches and map state are cleared first, then shared resources load,
     * then the new map's objects are sorted. Only after that are the hero and follower placed, the
     * script started and event 999 run. The camera is then centred and the game autosaved.
     */
    public final void enterMap(String mapName, int px, int py) {
        // Cleared before reset so the loader does not hand out sprites from the previous map.
        SceneLoader.cachedSprite = null;
        SceneLoader.cachedFrame = null;
        reset();
        GameMap.preloadAnim("zj.an");
        GameMap.preloadAnim("jn.an");
        GameMap.preloadAnim("jn_hq.an");
        GameMap.preloadAnim("jn_fq.an");
        GameMap.preloadAnim("jn_dh.an");
        GameMap.preloadAnim("jn_gq.an");
        GameMap.preloadAnim("ui_jiemian.an");
        GameMap.preloadAnim("ui_jiemian2.an");
        GameMap.preloadAnim("ui_diaoluowupin.an");
        GameMap.preloadAnim("ui.an");
        GameMap.preloadAnim("zdxg.an");
        GameMap.preloadAnim("guangshu1.an");
        GameMap.preloadAnim("sg.an");

        currentMapName = mapName;
        if (enemyStats == null) {
            enemyStats = new Hashtable();
            try {
                ConfigReader reader = new ConfigReader("/enemy.xml");
                while (reader.next("enemy")) {
                    String anim = reader.get("anim");
                    String level = reader.get("level");
                    // The value array order is attack, defend, hp, daoju, which matches stats[0]
                    // to stats[3] below.
                    enemyStats.put(anim + ".an_" + level, new String[]{reader.get("attack"), reader.get("defend"), reader.get("hp"), reader.get("daoju")});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Task.loadTasks();
        ItemDrop.load();
        Equipment.load();
        MenuScreen.loadResources();
        ForgeScreen.loadResources();
        ItemScreen.loadResources();
        KeyConfigScreen.loadResources();
        WeaponScreen.loadResources();
        UiResources.loadResources();
        StatusScreen.loadResources();
        DialogScreen.loadResources();
        // The hero outlives maps. A hero built by loadGame has no sprite, so its sprite is loaded
        // here.
        if (hero == null) {
            hero = new Hero(Sprite.load("zj.an"));
        } else if (hero.sprite == null) {
            hero.setSprite(Sprite.load("zj.an"));
        }

        // A hero with nothing equipped gets equipment 0 at level 0 in slot 0, which is also the
        // equipped item.
        if (hero.equipped == null) {
            hero.equipment[0] = hero.equipped = Equipment.create(0, 0);
        }

        // Combo counter sprites
        if (digitSpriteTens == null) {
            // All three sprites are loaded together, so a non-null tens sprite stands for the
            // whole set.
            digitSpriteTens = Sprite.load("ui.an");
            lianjiSprite = Sprite.load("ui.an");
            digitSpriteOnes = Sprite.load("ui.an");
        }

        // Effect sprite
        if (effectSprite == null) {
            // Loaded once and parked at the origin; it is only drawn during screen shake.
            effectSprite = Sprite.load("zdxg.an");
            effectSprite.setAction("zdxg", 0);
            effectSprite.x = 0;
            effectSprite.y = 0;
        }

        // HP/MP bar
        if (hpBarSprite == null) {
            // The HP and MP fill sprites are copies of the bar sprite with different actions, and
            // paint clips them to the current values.
            hpBarSprite = Sprite.load("ui.an");
            hpBarSprite.setAction("zjmui", 0);
            hpBarFrame = hpBarSprite.copy();
            hpBarFrame.setAction("hp", 0);
            mpBarFrame = hpBarSprite.copy();
            mpBarFrame.setAction("mp", 0);
        }

        // Text sprite
        if (textSprite == null) {
            // Used by drawText, which switches its action once per character.
            textSprite = Sprite.load("ui.an");
        }

        // Load map package info
        if (mapPackageText == null) {
            // Loaded only while still null, so after the first entry the cached text is reused.
            mapPackageText = GameUtil.loadText("/mappkg.txt", null, null);
            if (mapPackageText == null) mapPackageText = "";
        }

        // Finds the map name, then the next "pkg:" after it, and takes the text up to the
        // following ">". For example, "town.m pkg:p1>" gives package "p1". Maps not listed load
        // without a package.
        int idx = mapPackageText.indexOf(currentMapName);
        if (idx != -1) {
            int pkgStart = mapPackageText.indexOf("pkg:", idx + 1);
            int pkgEnd = mapPackageText.indexOf(">", pkgStart + 1);
            String pkgName = mapPackageText.substring(pkgStart + 4, pkgEnd);
            map = new GameMap(pkgName, currentMapName);
        } else {
            map = new GameMap(currentMapName);
        }

        // Each object with an anfile becomes a Monster, a Boss or a blocker depending on its
        // animation file. Objects with no anfile are left to the map alone.
        int count = map.getObjectCount();
        for (int i = 0; i < count; i++) {
            String anFile = map.getObjectAttribute(i, "anfile");
            if (anFile == null) continue;
            if (anFile.equals("dr_lm.an") || anFile.equals("dr_lm2.an") || anFile.equals("dr_lm3.an") || anFile.equals("dr_lmld.an") || anFile.equals("dr_swkl.an") || anFile.equals("dr_xh.an") || anFile.equals("dr_xl.an")) {
                Monster mon = new Monster(map.getObjectSprite(i));
                String levelStr = map.getObjectAttribute(i, "level");
                // A missing level attribute means level 1. enemy.xml must hold an entry for each
                // anim and level used, or stats is null and the parse below throws.
                int level = 1;
                if (levelStr != null) level = Integer.parseInt(levelStr);
                String[] stats = (String[]) enemyStats.get(anFile + "_" + level);
                mon.level = level;
                mon.attackPower = Integer.parseInt(stats[0]);
                mon.defense = Integer.parseInt(stats[1]);
                int maxHp = Integer.parseInt(stats[2]);
                mon.dropConfig = stats[3];
                // Health starts full at the table's hp value.
                mon.health = new Effect(maxHp, null);
                Monster.monsters.addElement(mon);
            } else if (anFile.equals("dr_aj.an") || anFile.equals("dr_nmg.an")) {
                Boss boss = new Boss(map.getObjectSprite(i));
                String levelStr = map.getObjectAttribute(i, "level");
                int level = 1;
                if (levelStr != null) level = Integer.parseInt(levelStr);

                String[] stats = (String[]) enemyStats.get(anFile + "_" + level);
                boss.level = level;
                boss.attackPower = Integer.parseInt(stats[0]);
                boss.defense = Integer.parseInt(stats[1]);
                int maxHp = Integer.parseInt(stats[2]);
                boss.dropConfig = stats[3];
                boss.health = new Effect(maxHp, null);
                Boss.bosses.addElement(boss);

            } else {
                // Non-enemy sprites are added as blockers (NPCs, objects)
                Sprite blocker = map.getObjectSprite(i);
                // Only sprites with at least one frame are kept as blockers, so frameless objects
                // never block movement.
                if (blocker.frames != null && blocker.frames.length > 0) {
                    blockers.addElement(blocker);
                }
            }
        }

        // The follower sprite is loaded once and reused on every map.
        if (npcSprite == null) {
            npcSprite = Sprite.load("npc_xd.an");
            npcSprite.setAction("ydzl", 0);
        }

        hero.sprite.x = px;
        hero.sprite.y = py;
        // Starts 40 px left of and 25 px above the hero; paint then keeps it beside the hero on
        // each frame.
        npcSprite.x = hero.sprite.x - 40;
        npcSprite.y = hero.sprite.y - 25;
        hero.playIdle();

        // Added to the map's sprite list so that map.paintSprites draws them with everything else.
        map.addSprite(hero.sprite);
        map.addSprite(npcSprite);
        // The parent of KeyConfigScreen is cleared before each runEvent in this class. Here, event
        // 999 runs with SceneTransition as its screen.
        ScriptEngine.getInstance().start(map, this);
        KeyConfigScreen.getInstance().parent = null;
        ScriptEngine.getInstance().runEvent(SceneTransition.getInstance(), 999);
        // Centres the camera on the hero, and map.update applies it before the autosave below.
        map.setCamera(hero.sprite.x - screenWidth / 2, hero.sprite.y - screenHeight / 2);
        map.update();
        saveGame();
    }

    // ===================== UPDATE =====================
    // No enemy left inside the map
    public static boolean allKilled = false;
    /**
     * Set by the xiaojingling script command. In paint, value 1 parks the follower off-screen at
     * (-100, -100) and 0 keeps it beside the hero; any other value leaves it where it is.
     */
    private int xiaojinglingLevel;

    /**
     * Does nothing while the map is missing or still loading, and hands over to DefeatScreen as
     * soon as hero HP drops to zero.
     */
    public final void update() {
        // Scripted pause; when it runs out, control goes back to the script engine
        if (backTimer > 0) {
            // backTimer is set by the backtime command and counts down once per update. With 3,
            // the first two updates run normally, and the third sets the hero idle and makes
            // ScriptEngine the current screen again.
            --backTimer;
            if (backTimer < 1) {
                backTimer = 0;
                hero.playIdle();
                current = ScriptEngine.getInstance();
                return;
            }
        }
        if (map == null)
            return;
        if (map.getLoadingCount() > 0)
            return;
        // Cleared before hero.update so that a non-null value afterwards means a hit in this tick;
        // [0] and [1] hold its position.
        hero.hitData = null;
        hero.update();
        if (hero.hp <= 0) {
            DefeatScreen.getInstance().enter(this);
            return;
        }

        // Enemies inside the map act; any such enemy means not all are killed
        boolean alive = true;
        // An enemy counts only while strictly inside the map bounds (0, width) by (0, height).
        // Only those attack, and any one of them makes allKilled false; with no enemies inside,
        // allKilled is true.
        for (int i = 0; i < Monster.monsters.size(); i++) {
            Monster mon = (Monster) Monster.monsters.elementAt(i);
            if (mon.sprite.x > 0 && mon.sprite.x < map.getWidth() &&
                    mon.sprite.y > 0 && mon.sprite.y < map.getHeight()) {
                mon.attack(hero);
                alive = false;
            }
        }
        for (int i = 0; i < Boss.bosses.size(); i++) {
            Boss mon = (Boss) Boss.bosses.elementAt(i);
            if (mon.sprite.x > 0 && mon.sprite.x < map.getWidth() &&
                    mon.sprite.y > 0 && mon.sprite.y < map.getHeight()) {
                mon.attack(hero);
                alive = false;
            }
        }
        allKilled = alive;

        // Combo scoring
        if (hero.hitData != null) {
            // The floating counter starts from the second hit in a chain. A third hit in a row
            // adds {3, x, y, y}, where the last value keeps the starting y.
            ++comboCount;
            if (comboCount > maxCombo) maxCombo = comboCount;
            if (comboCount > 1) {
                comboCounters.addElement(new int[]{comboCount, hero.hitData[0],
                    hero.hitData[1], hero.hitData[1]});
            }
            missCount = 0;
        } else {
            ++missCount;
            // The chain breaks after 11 straight updates without a hit, because missCount must
            // exceed 10.
            if (missCount > 10) {
                missCount = 0;
                comboCount = 0;
            }
        }

        // Item drops fly to the follower and are collected there
        for (int i = 0; i < itemDrops.size(); i++) {
            // Each drop moves up to 15 px per axis per update toward a point 43 px above the
            // follower, clamped so it never overshoots. A drop at x 100 heading to 70 goes to 85
            // and then to 70.
            ItemDrop drop = (ItemDrop) itemDrops.elementAt(i);
            int tx = npcSprite.x;
            int ty = npcSprite.y - 43;
            if (drop.sprite.x > tx) {
                drop.sprite.x -= 15;
                if (drop.sprite.x <= tx) drop.sprite.x = tx;
            } else if (drop.sprite.x < tx) {
                drop.sprite.x += 15;
                if (drop.sprite.x >= tx) drop.sprite.x = tx;
            }
            if (drop.sprite.y > ty) {
                drop.sprite.y -= 15;
                if (drop.sprite.y <= ty) drop.sprite.y = ty;
            } else if (drop.sprite.y < ty) {
                drop.sprite.y += 15;
                if (drop.sprite.y >= ty) drop.sprite.y = ty;
            }
            // Collected only when both axes match the target exactly, which the clamping above
            // guarantees in the end.
            if (drop.sprite.x == tx && drop.sprite.y == ty) {
                map.removeSprite(drop.sprite);
                // Id 0 goes into the inventory with a floating label for 10 paints. Id 1 heals 30%
                // of base HP (base 200 gives +60) with no cap here. Other ids simply vanish.
                if (drop.id == 0) {
                    hero.addItem(drop);
                    floatingTexts.addElement(new int[]{drop.id,
                        drop.sprite.x - map.cameraX, drop.sprite.y - map.cameraY, 10});
                } else if (drop.id == 1) {
                    hero.hp += hero.getBaseHp() * 3 / 10;
                }
                itemDrops.removeElement(drop);
                // Steps back because removeElement shifts the later drops down one place.
                --i;
            }
        }

        // Task completion indicator
        for (int i = 0; i < tasks.size(); i++) {
            Task task = (Task) tasks.elementAt(i);
            // Only the first task that is newly ready by Task.checkReady, and is neither ready nor
            // done, triggers the "sj" animation in this update.
            if (!task.ready && !task.done && Task.checkReady(task)) {
                taskSprite = Sprite.load("sj.an");
                taskSprite.setAction("sj", 1);
                break;
            }
        }

        // Camera follow
        map.setCamera(hero.sprite.x - screenWidth / 2, hero.sprite.y - screenHeight / 2);

        // All-killed trigger
        if (!clearSent && allKilled) {
            // Set first so event 700 cannot be raised again until reset; the hero is idled before
            // the script takes over.
            clearSent = true;
            hero.playIdle();
            KeyConfigScreen.getInstance().parent = null;
            ScriptEngine.getInstance().runEvent(getInstance(), 700);
        }
    }

    // ===================== PAINT =====================
    public final void paint(Graphics g) {
        // The drawing order is fixed: map, sprites and top layer first, then the HUD, tip and
        // combo counters, then the animation, text and task layers, with the shake overlay last.
        if (map == null)
            return;
        g.setFont(font);

        // Screen shake
        if (shakeTimer > 0) {
            // Moves the camera by a small offset that repeats every four frames. Because update
            // re-centres the camera on each tick, the offsets do not build up.
            --shakeTimer;
            switch (shakeTimer % 4) {
                case 0:
                    map.cameraY -= 4;
                    map.cameraX -= 3;
                    break;
                case 1:
                    map.cameraX += 3;
                    break;
                case 2:
                    map.cameraY += 4;
                    break;
                case 3:
                    map.cameraX -= 3;
                    break;
            }
        }

        // While tiles are still loading, the screen is filled with black instead of painting the
        // map.
        map.update();
        if (map.getLoadingCount() > 0) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x00000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            map.paint(g);
        }

        // The follower stays 40 px behind the hero on whichever side the hero faces, flipped to
        // match, and 25 px above.
        if (xiaojinglingLevel == 1) {
            npcSprite.x = -100;
            npcSprite.y = -100;
        } else if (xiaojinglingLevel == 0) {
            if (!hero.sprite.flipped) {
                npcSprite.x = hero.sprite.x - 40;
                npcSprite.flipped = false;
            } else {
                npcSprite.x = hero.sprite.x + 40;
                npcSprite.flipped = true;
            }
            npcSprite.y = hero.sprite.y - 25;
        }

        // The follower plays "zl" while the hero moves and "ydzl" otherwise. The action is set
        // only when it changes, so the animation is not restarted every frame.
        if (hero.sprite.getAction() == Hero.animMove) {
            if (npcSprite.getAction() != npcSprite.actionIndex("zl")) {
                npcSprite.setAction("zl", 0);
            }
        } else {
            if (npcSprite.getAction() != npcSprite.actionIndex("ydzl")) {
                npcSprite.setAction("ydzl", 0);
            }
        }

        map.paintSprites(g);
        map.paintTop(g);

        // Draw HP and MP bars
        hpBarSprite.paint(g, 0, 0);
        // HP fill width is 60 * hp / baseHp, clipped so it ends at x 86. At 150 of 200 HP the
        // width is 45 px, clipped from x 41 to 86.
        int hpW = 60 * hero.hp / hero.getBaseHp();
        Sprite.setClip(86 - hpW, 289, hpW, 9);
        hpBarFrame.paint(g, -26, -289);

        // MP fill is left-anchored at x 153 and 61 px wide when full; 50 of 100 MP gives 30 px.
        int mpW = 61 * hero.mp / hero.getBaseMp();
        Sprite.setClip(153, 289, mpW, 9);
        mpBarFrame.paint(g, -153, -289);
        Sprite.resetClip();

        // Level display
        g.setClip(0, 53, 53, 15);
        // The level number is drawn 43 px from the right edge and 16 px above the bottom.
        String levelText = "" + hero.level;
        int levelX = screenWidth - 43;
        int levelY = screenHeight - 16;
        // Outlined text: eight offset copies, then the fill colour on top
        g.setFont(font);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so levelX is the centre of the text.
        g.setColor(14511975);
        g.drawString(levelText, levelX - 1, levelY - 1, 17);
        g.drawString(levelText, levelX - 1, levelY, 17);
        g.drawString(levelText, levelX - 1, levelY + 1, 17);
        g.drawString(levelText, levelX, levelY - 1, 17);
        g.drawString(levelText, levelX, levelY + 1, 17);
        g.drawString(levelText, levelX + 1, levelY - 1, 17);
        g.drawString(levelText, levelX + 1, levelY, 17);
        g.drawString(levelText, levelX + 1, levelY + 1, 17);
        g.setColor(15707751);
        g.drawString(levelText, levelX, levelY, 17);

        // Tip panel
        if (tipPanel != null) {
            // The tip stays up for 5000 ms after its startTime and is then dropped, so a new tip
            // must replace the field to show again.
            tipPanel.paint(g, 50, screenHeight - 10);
            if (System.currentTimeMillis() - tipPanel.startTime > 5000) {
                tipPanel = null;
            }
        }

        // Combo counters
        int[] counter;
        // Each entry is {count, world x, world y, start y}. The y value rises 8 px per paint, and
        // the entry is removed once it has risen more than 70, which takes 9 paints (72 px).
        for (int i = 0; i < comboCounters.size(); i++) {
            counter = (int[]) comboCounters.elementAt(i);
            int count = counter[0];
            // The count is capped at 99 to fit two digit sprites. 12 shows "1" and "2", and 7
            // shows "0" and "7".
            if (count >= 99) count = 99;
            int nx = counter[1] - map.cameraX;
            int ny = counter[2] - map.cameraY;

            if (count < 10) {
                digitSpriteTens.setAction("0", 0);
                digitSpriteOnes.setAction("" + count, 0);
            } else {
                digitSpriteTens.setAction("" + count / 10, 0);
                digitSpriteOnes.setAction("" + count % 10, 0);
            }

            digitSpriteTens.x = nx;
            digitSpriteTens.y = ny;
            digitSpriteOnes.x = nx + 10;
            digitSpriteOnes.y = ny;
            lianjiSprite.setAction("lianji", 0);
            lianjiSprite.x = nx + 20;
            lianjiSprite.y = ny;
            digitSpriteTens.paint(g, 0, 0);
            digitSpriteOnes.paint(g, 0, 0);
            lianjiSprite.paint(g, 0, 0);

            counter[2] -= 8;
            if (counter[3] - counter[2] > 70) {
                comboCounters.removeElementAt(i);
                --i;
            }
        }

        // Animations
        for (int i = 0; i < animations.size(); i++) {
            // Steps back after removal so the element that moved into index i is not skipped.
            Sprite anim = (Sprite) animations.elementAt(i);
            anim.paint(g, map.cameraX, map.cameraY);
            anim.nextFrame();
            if (anim.isActionDone()) {
                animations.removeElementAt(i);
                --i;
            }
        }

        // Remove finished attack effects
        for (int i = 0; i < projectiles.size(); i++) {
            // Projectiles come from spawnProjectile; once their single-play action ends, they are
            // removed from both the map and the list.
            Sprite proj = (Sprite) projectiles.elementAt(i);
            if (proj.isActionDone()) {
                map.removeSprite(proj);
                projectiles.removeElement(proj);
                --i;
            }
        }

        // Floating text (notifications)
        g.setClip(0, 0, screenWidth, screenHeight);
        // Each label is rebuilt from ItemDrop.create(id, 1) on every paint and rises 2 px per
        // frame until its frame count runs out.
        for (int i = 0; i < floatingTexts.size(); i++) {
            int[] ft = (int[]) floatingTexts.elementAt(i);
            ItemDrop drop = ItemDrop.create(ft[0], 1);
            g.setColor(0x00000000);
            g.drawString(drop.label, ft[1], ft[2], 0);
            ft[2] -= 2;
            if (--ft[3] <= 0) {
                floatingTexts.removeElementAt(i);
                --i;
            }
        }

        // Level-up / task-ready animation
        if (taskSprite != null) {
            // Follows the hero's world position and is dropped after one play of its action.
            taskSprite.x = hero.sprite.x;
            taskSprite.y = hero.sprite.y;
            taskSprite.paint(g, map.cameraX, map.cameraY);
            taskSprite.nextFrame();
            if (taskSprite.isActionDone()) {
                taskSprite = null;
            }
        }

        if (shakeTimer > 0) {
            // Drawn last, over the HUD, during the same frames that shake the camera.
            effectSprite.paint(g, 0, 0);
        }
    }

    public static void drawText(Graphics g, String text, int x, int y) {
        // Draws right from x 155 at row y. '/' and '-' use the "gang" action with a 2 px lead and
        // a 10 px advance, and other characters use "s" plus the character with an 8 px advance.
        // "12/30" spans 8 + 8 + 12 + 8 + 8 = 44 px.
        textSprite.x = 155;
        textSprite.y = y;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '/' || ch == '-') {
                textSprite.x += 2;
                textSprite.setAction("gang", 0);
                textSprite.paint(g, 0, 0);
                textSprite.x += 10;
            } else {
                textSprite.setAction("s" + String.valueOf(ch), 0);
                textSprite.paint(g, 0, 0);
                textSprite.x += 8;
            }
        }
    }

    // ===================== GAME LOGIC HELPERS =====================
    public static void spawnProjectile(int x, int y, Sprite monster) {
        // The effect action follows the hero's current attack stage, falling back to "ptgj_2". It
        // plays once, and paint removes it when done.
        Sprite proj = Sprite.load("jn.an");
        if (hero.sprite.getAction() == Hero.animSkillA) {
            proj.setAction("ptgj_1", 1);
        } else if (hero.sprite.getAction() == Hero.animSkillB) {
            proj.setAction("ptgj_2", 1);
        } else if (hero.sprite.getAction() == Hero.animSkillC) {
            proj.setAction("ptgj_3", 1);
        } else if (hero.sprite.getAction() == Hero.animSkillD) {
            proj.setAction("bhgj", 1);
        } else {
            proj.setAction("ptgj_2", 1);
        }

        proj.x = x;
        // The sprite's y is set 1 below the lower of the hero and the monster, and offsetY keeps
        // the image at the requested y. With y 120, hero y 100 and monster y 110, proj.y is 111
        // and offsetY is 9.
        if (monster.y > hero.sprite.y) {
            proj.y = monster.y + 1;
        } else {
            proj.y = hero.sprite.y + 1;
        }

        proj.offsetY = y - proj.y;
        proj.flipped = hero.sprite.flipped;
        map.addSprite(proj);
        projectiles.addElement(proj);
    }

    /**
     * Returns true on the first blocker that overlaps the sprite, or false when there are no
     * blockers.
     */
    public static boolean collidesWithBlocker(Sprite sprite) {
        for (int i = 0; i < blockers.size(); i++) {
            Sprite blocker = (Sprite) blockers.elementAt(i);
            if (Sprite.collides(sprite, 0, blocker, 0, null))
                return true;
        }
        return false;
    }

    /**
     * dropConfig is a flat list of triples: item id, chance, count. The roll is compared with
     * running sums of chances, and the first triple whose sum reaches the roll wins. With
     * "0,30,1,1,20,1" and a roll of 40, 30 is too low and 50 reaches it, so item 1 drops once. A
     * roll above the total drops nothing, and at most one item drops.
     */
    public static void spawnItemDrop(String dropConfig, Sprite monsterSprite) {
        String[] parts = Sprite.split(dropConfig, ',');
        if (parts == null) return;
        int roll = Sprite.random(0, 100);
        int cumulative = 0;
        for (int i = 0; i < parts.length; i += 3) {
            cumulative += Integer.parseInt(parts[i + 1]);
            if (roll <= cumulative) {
                ItemDrop drop = ItemDrop.create(Integer.parseInt(parts[i]),
                    Integer.parseInt(parts[i + 2]));
                if (drop != null) {
                    drop.sprite.x = monsterSprite.x;
                    drop.sprite.y = monsterSprite.y;
                    map.addSprite(drop.sprite);
                    itemDrops.addElement(drop);
                    return;
                }
                return;
            }
        }
    }

    public static void updateTaskProgress(Sprite monsterSprite, int level) {
        // task.enemy holds map name (empty for any map), sprite name, level, an unused field here,
        // and the kill count as a string. A matching kill raises the count by one.
        for (int i = 0; i < tasks.size(); i++) {
            Task task = (Task) tasks.elementAt(i);
            if (task.enemy != null && task.enemy[1].equals(monsterSprite.getName()) &&
                    Integer.parseInt(task.enemy[2]) == level &&
                    (task.enemy[0].length() < 1 || task.enemy[0].equals(map.getName()))) {
                task.enemy[4] = String.valueOf(Integer.parseInt(task.enemy[4]) + 1);
            }
        }
        // Experience is granted by the killed enemy's level. A level-up plays the "sj" animation
        // and refills HP and MP to their new base values.
        boolean leveledUp = hero.addExp(level);
        if (leveledUp) {
            taskSprite = Sprite.load("sj.an");
            taskSprite.setAction("sj", 1);
            hero.hp = hero.getBaseHp();
            hero.mp = hero.getBaseMp();
        }
    }

    // ===================== INPUT =====================
    public final void keyPressed(int keyCode) {
        // In the last four ticks of a scripted pause, any key just idles the hero. Earlier in a
        // pause, the menu key is ignored but other keys still pass.
        if (backTimer > 0 && backTimer < 5) {
            hero.playIdle();
            return;
        }
        if (keyCode == Engine.MENU_KEY) {
            if (backTimer > 0) {
                return;
            }
            MenuScreen.getInstance().enter(this);
            return;
        }

        // A locked hero, set by useSkill, ignores movement, attack and skill keys; only the menu
        // key above still works.
        if (hero.locked)
            return;

        int action = canvas.getGameAction(keyCode);

        if (action == Canvas.UP) {
            hero.moveUp();
            return;
        }
        if (action == Canvas.DOWN) {
            hero.moveDown();
            return;
        }
        if (action == Canvas.LEFT) {
            hero.faceLeft();
            return;
        }
        if (action == Canvas.RIGHT) {
            hero.faceRight();
            return;
        }
        if (action == Canvas.FIRE) {
            int trigger = map.checkTrigger(hero.sprite, 0, null);
            // Trigger ids above 800 start a script event, but only when this screen is current.
            // Otherwise FIRE falls through to attack.
            if (trigger > 800 && current == this) {
                hero.playIdle();
                KeyConfigScreen.getInstance().parent = null;
                ScriptEngine.getInstance().runEvent(getInstance(), trigger);
                return;
            }

            // FIRE advances the attack chain. Moving starts animPt, skills A to D each queue the
            // next (D loops back to A), and any other state starts A.
            int state = hero.sprite.getAction();

            if (state == Hero.animMove) {
                hero.sprite.setAction(Hero.animPt, 1);
            } else if (state == Hero.animSkillA) {
                hero.sprite.clearQueue();
                hero.sprite.queueAction(Hero.animSkillB, 1);
            } else if (state == Hero.animSkillB) {
                hero.sprite.clearQueue();
                hero.sprite.queueAction(Hero.animSkillC, 1);
            } else if (state == Hero.animSkillC) {
                hero.sprite.clearQueue();
                hero.sprite.queueAction(Hero.animSkillD, 1);
            } else if (state == Hero.animSkillD) {
                hero.sprite.clearQueue();
                hero.sprite.queueAction(Hero.animSkillA, 1);
            } else {
                hero.sprite.setAction(Hero.animSkillA, 1);
            }
        } else if (keyCode != Canvas.KEY_NUM1 && keyCode != Canvas.KEY_NUM3) {
            // Keys 1 and 3 are passed over here. Keys 7 and 9 use their skills.
            if (keyCode == Canvas.KEY_NUM7) {
                useSkill(7);
            } else if (keyCode == Canvas.KEY_NUM9) {
                useSkill(9);
            }
        }
    }

    private static void useSkill(int index) {
        if (hero.locked)
            return;

        // Skill 7 needs and drains 100 MP, and skill 9 needs and drains 150. With too little MP,
        // the method returns before changing anything.
        int mpBefore = hero.mp;
        if (index == 7) {
            if (hero.mp < 100) return;
            if (mpBefore >= hero.mp) {
                hero.sprite.setAction(Hero.animBlock, 1);
            }
            hero.drainMp(100);
        } else if (index == 9) {
            if (hero.mp < 150) return;
            if (mpBefore >= hero.mp) {
                hero.sprite.setAction(Hero.animGuard, 1);
            }
            hero.drainMp(150);
        }
        // The hero is locked only when the MP drain actually lowered MP below its starting value.
        hero.locked = hero.mp < mpBefore;
    }

    /**
     * pendingAction, set by the save and confirm commands, decides what the prompt result means.
     * For a confirm, the chosen index is stored in the "confirm" script variable and the script
     * resumes with this screen as parent. For a save, index 0 saves and reports it.
     */
    public final void onDialogResult(int index) {
        if ("scriptConfirm".equals(pendingAction)) {
            ScriptEngine.variables.put("confirm", String.valueOf(index));
            ScriptEngine.getInstance().parent = this;
            current = ScriptEngine.getInstance();
        } else if ("save".equals(pendingAction)) {
            current = this;
            if (index == 0) {
                saveGame();
                MessageDialog.getInstance().show(Screen.current, "存档成功！");
            }
        }
    }

    public static void saveGame() {
        // Clears old data first, so keys that are not written below, such as "task" when there are
        // no tasks, do not carry over from an older save.
        Engine.saveData.clear();
        Engine.saveData.putString("map", currentMapName);
        // The order is level, exp, hp, mp, bonusCount, money, x, y, and loadGame reads the same
        // positions, including 6 and 7 for the hero position.
        Engine.saveData.putInts("heromsg", new int[]{hero.level, hero.exp, hero.hp, hero.mp, hero.bonusCount, hero.money, hero.sprite.x, hero.sprite.y});

        // "curzb" stores the index of the equipped item within hero.equipment, not its id.
        if (hero.equipped != null)
            for (int i = 0; i < hero.equipment.length; i++) {
                if (hero.equipped == hero.equipment[i]) {
                    Engine.saveData.putString("curzb", String.valueOf(i));
                    break;
                }
            }
        for (int j = 0; j < hero.equipment.length; j++) {
            if (hero.equipment[j] != null) {
                // Each occupied slot j writes id, level, the static Equipment.slot and enhance
                // under "zhuangbei" + j.
                Engine.saveData.putInts("zhuangbei" + j, new int[]{hero.equipment[j].id, hero.equipment[j].level, Equipment.slot, hero.equipment[j].enhance});
            }
        }

        // Inventory is stored as flat pairs {id, count}; an empty inventory writes an empty array.
        int[] items = new int[hero.items.size() * 2];
        int pos = 0;
        for (int i = 0; i < hero.items.size(); i++) {
            ItemDrop item = (ItemDrop) hero.items.elementAt(i);
            items[pos++] = item.id;
            items[pos++] = item.count;
        }
        Engine.saveData.putInts("daoju", items);

        // Only the keys of ended map records are saved, and loadGame marks them ended again after
        // reloading the records.
        if (MapRecord.records != null) {
            Vector completed = new Vector();
            Enumeration keys = MapRecord.records.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                MapRecord record = (MapRecord) MapRecord.records.get(key);
                if (record.ended) {
                    completed.addElement(key);
                }
            }
            String[] entries = new String[completed.size()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = (String) completed.elementAt(i);
            }
            Engine.saveData.putStrings("okmaps", entries);
        }

        if (tasks.size() > 0) {
            // Each task takes four strings: id, done flag, ready flag, and its enemy fields joined
            // by commas, or an empty string when it has none.
            String[] taskEntries = new String[tasks.size() * 4];
            pos = 0;
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                taskEntries[pos++] = task.id;
                taskEntries[pos++] = task.done ? "1" : "0";
                taskEntries[pos++] = task.ready ? "1" : "0";
                if (task.enemy != null) {
                    taskEntries[pos++] = task.enemy[0] + "," + task.enemy[1] + "," + task.enemy[2] + "," + task.enemy[3] + "," + task.enemy[4];
                } else {
                    taskEntries[pos++] = "";
                }
            }
            Engine.saveData.putStrings("task", taskEntries);
        }

        // Script variables are stored as flat key and value pairs in whatever order the table
        // enumerates them.
        if (ScriptEngine.variables.size() > 0) {
            String[] vars = new String[ScriptEngine.variables.size() * 2];
            Enumeration varKeys = ScriptEngine.variables.keys();
            pos = 0;
            while (varKeys.hasMoreElements()) {
                String key = (String) varKeys.nextElement();
                String value = (String) ScriptEngine.variables.get(key);
                vars[pos++] = key;
                vars[pos++] = value;
            }
            Engine.saveData.putStrings("scriptv", vars);
        }

        // Nothing reaches storage until this call; the puts above only fill Engine.saveData.
        Engine.saveData.save();
    }

    /** Restores what saveGame wrote and enters the saved map; false when nothing was saved */
    public static boolean loadGame(Screen from) {
        // Returns false when no save can be loaded. Otherwise it rebuilds the hero, equipment,
        // inventory, map records, tasks and script variables, then starts loading the saved map.
        if (!Engine.saveData.load()) return false;
        int[] msg = Engine.saveData.getInts("heromsg");
        // Built without a sprite; enterMap loads the sprite because it is null.
        hero = new Hero(null);
        hero.level = msg[0];
        hero.exp = msg[1];
        hero.hp = msg[2];
        hero.mp = msg[3];
        hero.bonusCount = msg[4];
        hero.money = msg[5];
        for (int j = 0; j < hero.equipment.length; j++) {
            int[] row = Engine.saveData.getInts("zhuangbei" + j);
            if (row != null) {
                hero.equipment[j] = Equipment.create(row[0], row[1]);
                // Equipment.slot is static, so the last saved row decides its value.
                Equipment.slot = row[2];
                hero.equipment[j].enhance = row[3];
            }
        }
        // The stored index selects the equipped item among the restored slots, and its level
        // becomes Equipment.forgeLevel.
        String cur = Engine.saveData.getString("curzb");
        if (cur != null) {
            hero.equipped = hero.equipment[Integer.parseInt(cur)];
            Equipment.forgeLevel = hero.equipped.level;
        }
        int[] items = Engine.saveData.getInts("daoju");
        for (int i = 0; i < items.length; i += 2) {
            hero.items.addElement(ItemDrop.create(items[i], items[i + 1]));
        }
        // Records are dropped and reloaded from scratch, then the saved map names are marked
        // ended; names with no record are skipped.
        MapRecord.records = null;
        String[] okmaps = Engine.saveData.getStrings("okmaps");
        if (okmaps != null) {
            MapRecord.load();
            for (int i = 0; i < okmaps.length; i++) {
                MapRecord record = (MapRecord) MapRecord.records.get(okmaps[i]);
                if (record != null) record.ended = true;
            }
        }
        // Tasks are rebuilt from their ids through Task.get, with done, ready and enemy progress
        // restored from each group of four strings.
        tasks.removeAllElements();
        String[] taskEntries = Engine.saveData.getStrings("task");
        for (int i = 0; taskEntries != null && i < taskEntries.length; i += 4) {
            Task task = Task.get(taskEntries[i]);
            task.done = "1".equals(taskEntries[i + 1]);
            task.ready = "1".equals(taskEntries[i + 2]);
            task.enemy = Sprite.split(taskEntries[i + 3], ',');
            tasks.addElement(task);
        }
        // The old script variables are cleared so they do not mix with the restored ones.
        ScriptEngine.variables.clear();
        String[] vars = Engine.saveData.getStrings("scriptv");
        for (int i = 0; vars != null && i < vars.length; i += 2) {
            ScriptEngine.variables.put(vars[i], vars[i + 1]);
        }
        // Enters the saved map at the saved hero position, which was stored in heromsg at indexes
        // 6 and 7.
        SceneTransition.getInstance().loadMap(from, Engine.saveData.getString("map"), msg[6], msg[7]);
        return true;
    }

    // Script command handler
    public final boolean runScriptCommand(String cmd, String[] args) {
        // Returns false for unknown commands and for commands that only change state. It returns
        // true for commands that open another screen or pause the map, and also for xiaojingling
        // and effect.
        if ("alert".equals(cmd)) {
            MessageDialog.getInstance().show(ScriptEngine.getInstance(), args[0]);
            return true;
        }
        if ("dialog".equals(cmd)) {
            // Arguments are text, optional face sprite file, its action and an optional button.
            // The face file's extension is replaced with ".an", so "npc.png" loads "npc.an".
            String text = args[0];
            Sprite facePortrait = null;
            String faceSprite;
            if (args.length > 2 && (faceSprite = args[1]).length() > 0) {
                int dot = faceSprite.indexOf(".");
                if (dot != -1) faceSprite = faceSprite.substring(0, dot);
                String faceAnim = args[2];
                facePortrait = Sprite.load(faceSprite + ".an");
                facePortrait.setAction(faceAnim, 0);
            }

            String button = null;
            if (args.length > 3) {
                button = args[3];
            }
            DialogScreen.getInstance().show(ScriptEngine.getInstance(), text, facePortrait, button);
            return true;
        }
        if ("loadmap".equals(cmd)) {
            // The map argument loses its extension and gets ".m". Args 1 and 2 are the entry
            // position, and the load runs only when there is no fourth argument or it is "nopj".
            int dot = args[0].indexOf(".");
            if (dot != -1) args[0] = args[0].substring(0, dot);
            if (args.length <= 3 || "nopj".equals(args[3])) {
                SceneTransition.getInstance().loadMap(getInstance(),
                    args[0] + ".m", Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            }
            return true;
        }
        if ("shop".equals(cmd)) {
            ForgeScreen.getInstance().enter(getInstance());
            return true;
        }
        if ("isKillAll".equals(cmd)) {
            // Stores "1" or "0" in the named variable from the allKilled value computed by the
            // last update.
            ScriptEngine.variables.put(args[0], allKilled ? "1" : "0");
            return false;
        }
        if ("acceptTask".equals(cmd)) {
            tasks.addElement(Task.get(args[0]));
            return false;
        }
        if ("getTaskStatus".equals(cmd)) {
            // The status codes are 0 for not accepted, 1 for accepted, 2 for ready to hand in and
            // 3 for done, and the result is written to the variable named in args[1].
            ScriptEngine.variables.put(args[1], "0");
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                if (task.id.equals(args[0])) {
                    if (task.done) {
                        ScriptEngine.variables.put(args[1], "3");
                    } else if (Task.checkReady(task)) {
                        ScriptEngine.variables.put(args[1], "2");
                    } else {
                        ScriptEngine.variables.put(args[1], "1");
                    }
                    return false;
                }
            }
            return false;
        }
        if ("completeTask".equals(cmd)) {
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                if (task.id.equals(args[0])) {
                    // Only marks the first task with that id as ready; endTask below calls
                    // Task.complete on it.
                    task.ready = true;
                    return false;
                }
            }
            return false;
        }
        if ("endTask".equals(cmd)) {
            for (int i = 0; i < tasks.size(); i++) {
                Task task = (Task) tasks.elementAt(i);
                if (task.id.equals(args[0])) {
                    Task.complete(task);
                    return false;
                }
            }
            return false;
        }
        if ("bigmap".equals(cmd)) {
            int side = Integer.parseInt(args[0]);
            int screenId = Integer.parseInt(args[1]);
            SceneTransition.getInstance().openBigMap(this, side, screenId);
            return true;
        }
        if ("endmap".equals(cmd)) {
            // Looks up the record by two integer arguments and marks it ended, which saveGame then
            // stores under "okmaps".
            MapRecord record = MapRecord.find(Integer.parseInt(args[0]),
                Integer.parseInt(args[1]));
            record.ended = true;
            return false;
        }
        if ("save".equals(cmd)) {
            // Shows a prompt with a label sprite; onDialogResult saves when option 0 is chosen.
            Sprite labelSprite = Sprite.load("ui_zi4.an");
            labelSprite.setAction("yxcd", 0);
            pendingAction = "save";
            PromptScreen.getInstance().show(this, labelSprite);
            return true;
        }
        if ("loadSound".equals(cmd)) {
            SoundPlayer.play(args[0]);
            return false;
        }
        if ("addhp".equals(cmd)) {
            hero.hp = hero.getBaseHp();
            return false;
        }
        if ("keydown".equals(cmd)) {
            String hint = null;
            if (args.length > 1) {
                hint = args[1];
            }
            KeyConfigScreen.getInstance().bindKey(args[0], hint);
            return true;
        }
        if ("backtime".equals(cmd)) {
            // Starts a pause of the given number of updates with this screen current; update hands
            // control back to ScriptEngine when the pause ends.
            backTimer = Integer.parseInt(args[0]);
            current = this;
            return true;
        }
        if ("confirm".equals(cmd)) {
            pendingAction = "scriptConfirm";
            // Offers two options, and onDialogResult stores the chosen index in the "confirm"
            // variable.
            PromptScreen.getInstance().show(this, args[0], new String[]{"是", "否"});
            return true;
        }
        if ("loadEndCG".equals(cmd)) {
            SceneTransition.getInstance().loadEndCg(this, 3);
            return true;
        }
        if ("EndGame".equals(cmd)) {
            System.out.println("EndGame");
            SceneTransition.getInstance().endGame(this);
            return true;
        }
        if ("xiaojingling".equals(cmd)) {
            // Sets the follower mode read by paint: 1 hides the follower and 0 makes it follow the
            // hero.
            xiaojinglingLevel = Integer.parseInt(args[0]);
            return true;
        }
        if ("effect".equals(cmd)) {
            return true;
        }
        return false;
    }
}
