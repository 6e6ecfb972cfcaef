/*
 * Holds the player's stats and controls the hero each frame. setSprite caches animation indices
 * and overwrites type-0 boxes with fixed values. It also loads per-level stats from /hero.xml into
 * a static table that all heroes share. update reads held direction keys, returns finished actions
 * to idle and applies key, skill and frame-offset movement. It undoes any step that breaks the map
 * rules, and area values 10 to 800 switch maps. The combat helpers and addExp read the same table,
 * so setSprite must run before a level-up.
 */
package game;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import lhq.j2me.game.Sprite;
import lhq.j2me.game.SceneSwitcher;
import lhq.j2me.game.Screen;

public final class Hero {
    // ============== 动画索引 ==============
    public static int animMove;       // 走路动画
    /**
     * Animation indices are static, so every Hero shares them and the latest setSprite call
     * decides their values.
     */
    private static int animIdle;      // 站立动画
    private static int animHit;       // 受击动画
    public static int animSkillA;
    public static int animSkillB;
    public static int animSkillC;
    public static int animSkillD;
    public static int animPt;
    public static int animBlock;
    public static int animGuard;

    // ============== 精灵和基础属性 ==============
    public Sprite sprite;              // 精灵对象
    /**
     * hp and mp start at -1 so that setSprite fills them from the level table only on first
     * binding; rebinding a sprite keeps the current values.
     */
    public int hp = -1;                    // 当前生命值
    public int mp = -1;                    // 当前内力值
    private int baseHp;                    // 基础生命值
    private int baseMp;                    // 基础内力值
    public int level = 1;                  // 等级
    public int exp = 0;                    // 当前经验值
    private int attackPower;               // 攻击力
    private int defense;                   // 防御力
    private int critChance;                // 暴击率

    public int bonusCount = 0;     // 升级获得的点数
    public int money = 100;                // 金钱

    // ============== 物品与装备系统 ==============
    public Vector items = new Vector();    // 背包物品
    public Equipment[] equipment = new Equipment[2];  // 装备槽位
    public Equipment equipped;             // 当前装备

    // ============== 锁定系统 ==============
    public boolean locked = false;        // 为 true 时忽略受击
    /**
     * Set to 7 when a frame with a type-7 box freezes the map, then counted down on each update
     * that passes the freeze and wait checks, so the same box cannot freeze again until it reaches
     * 0.
     */
    private int cooldown = 0;            // 冷却计数

    // ============== 显示控制 ==============
    public int timer = 0;               // 倒计时，每帧递减

    // ============== 等级数据 ==============
    private static Hashtable levelTable = null;

    // ============== 打击数据 ==============
    public int[] hitData;

    // ============== 方向控制 ==============
    private long leftHoldTime = 0;        // 方向键左按住时间
    private long rightHoldTime = 0;       // 方向键右按住时间
    private long upHoldTime = 0;          // 方向键上按住时间
    private long downHoldTime = 0;        // 方向键下按住时间

    public Hero(Sprite initialSprite) {
        // A null sprite leaves the hero unbound; setSprite must be called before update or addExp.
        if (initialSprite != null) {
            this.setSprite(initialSprite);
        }
    }

    // ============== 精灵绑定与等级数据加载 ==============

    public final void setSprite(Sprite newSprite) {
        this.sprite = newSprite;
        // Each box whose entry 4 is 0 gets entries 0 to 3 set to -13, -6, 26, 8 in both boxes and
        // baseBoxes, so the current and base copies match for those boxes.
        if (this.sprite.boxes != null) {
            for (int i = 0; i < this.sprite.boxes.length; i++) {
                if (this.sprite.boxes[i] != null) {
                    for (int j = 0; j < this.sprite.boxes[i].length; j++) {
                        if (this.sprite.boxes[i][j][4] == 0) {
                            this.sprite.boxes[i][j][0] = -13;
                            this.sprite.boxes[i][j][1] = -6;
                            this.sprite.boxes[i][j][2] = 26;
                            this.sprite.boxes[i][j][3] = 8;
                            this.sprite.baseBoxes[i][j][0] = -13;
                            this.sprite.baseBoxes[i][j][1] = -6;
                            this.sprite.baseBoxes[i][j][2] = 26;
                            this.sprite.baseBoxes[i][j][3] = 8;
                        }
                    }
                }
            }
        }

        // 初始化动画
        animMove = this.sprite.actionIndex("pd");
        animIdle = this.sprite.actionIndex("ydzl");
        animHit = this.sprite.actionIndex("bgj_1");
        animSkillA = this.sprite.actionIndex("ptgj_1");
        animSkillB = this.sprite.actionIndex("ptgj_2");
        animSkillC = this.sprite.actionIndex("ptgj_3");
        animSkillD = this.sprite.actionIndex("ptgj_4");
        animPt = this.sprite.actionIndex("pt");
        animBlock = this.sprite.actionIndex("qbh");
        animGuard = this.sprite.actionIndex("qfh");

        try {
            // Loaded once per run as entries level1, level2 and so on, each a comma-split string
            // array; loading stops at the first missing index, so a gap hides every later level.
            if (levelTable == null) {
                levelTable = new Hashtable();
                ConfigReader reader = new ConfigReader("/hero.xml");

                int n = 1;
                while (reader.next("level" + n)) {
                    String[] values = Sprite.split(reader.get("value"), ',');
                    levelTable.put("level" + n, values);
                    ++n;
                }
            }

            // Fields 0 to 4 are base HP, base MP, attack, defense and crit chance. A missing entry
            // or a bad number jumps to the catch, so fields after the failing one keep their old
            // values.
            String[] values = (String[]) levelTable.get("level" + level);
            this.baseHp = Integer.parseInt(values[0]);
            this.baseMp = Integer.parseInt(values[1]);
            this.attackPower = Integer.parseInt(values[2]);
            this.defense = Integer.parseInt(values[3]);
            this.critChance = Integer.parseInt(values[4]);

            if (this.hp < 0) {
                this.hp = this.baseHp;
            }

            if (this.mp < 0) {
                this.mp = this.baseMp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============== 基础属性获取方法 ==============

    public final int getBaseHp() {
        return this.baseHp;
    }

    public final int getBaseMp() {
        return this.baseMp;
    }

    public final int getAttackPower() {
        return this.attackPower;
    }

    public final int getDefense() {
        return this.defense;
    }

    // ============== 战斗计算方法 ==============

    public final boolean rollCrit(int x, int y) {
        // The effect is queued on MapScene.animations only on a crit; with critChance 15, every
        // roll from 0 to 15 counts.
        int roll = Sprite.random(0, 100);
        boolean crit = roll <= this.critChance;
        if (crit) {
            Sprite effect = Sprite.load("ui.an");
            effect.x = x;
            effect.y = y;
            effect.setAction("baoji", 1);
            MapScene.animations.addElement(effect);
        }
        return crit;
    }

    public final int calcDamage(int enemyDefense) {
        // Damage is (8*attack - 2*enemyDefense)/10, floored at 1. Example: attack 20 vs defense 30
        // gives (160-60)/10 = 10; vs defense 90 gives -20/10 = -2, raised to 1.
        int attack = this.attackPower << 3;
        int reduction = enemyDefense << 1;
        int damage = (attack - reduction) / 10;
        if (damage < 1) {
            damage = 1;
        }
        return damage;
    }

    public final int calcHitCost(int enemyDefense) {
        int damage = this.calcDamage(enemyDefense);
        if (damage < 1) {
            damage = 1;
        }
        // Twice the damage, so the example above costs 20, and the result is never below 2.
        return damage << 1;
    }

    public final void drainMp(int amount) {
        // A roll of 10 or below skips the drain; otherwise MP drops and is clamped at 0.
        int roll = Sprite.random(0, 100);
        boolean resisted = roll <= 10;
        if (resisted) {
            return;
        }
        this.mp -= amount;
        if (this.mp < 0) {
            this.mp = 0;
        }
    }

    public final void restoreMp(int amount) {
        this.mp += amount;
        // Capped at baseMp; a level-up raises the cap but does not refill current MP.
        if (this.mp > this.baseMp) {
            this.mp = this.baseMp;
        }
    }

    // ============== 经验和升级方法 ==============

    public final int getExpForNextLevel() {
        // Example: level 5 needs 650 exp.
        return this.level * 130;
    }

    public final boolean addExp(int enemyLevel) {
        // 等级上限检查
        if (this.level >= 20) {
            return false;
        }

        // 比对方高出 5 级及以上时只得 1 点经验
        int gained = enemyLevel * 5;
        if (this.level - enemyLevel >= 5) {
            gained = 1;
        }

        this.exp += gained;
        int needed = this.getExpForNextLevel();

        if (this.exp >= needed) {
            // Exp above the threshold is discarded, so at most one level is gained per call. The
            // new level must be in levelTable, which exists only after setSprite; hp and mp are
            // left unchanged.
            this.exp = 0;
            this.level++;
            this.bonusCount += 2;

            String[] values = (String[]) levelTable.get("level" + this.level);
            this.baseHp = Integer.parseInt(values[0]);
            this.baseMp = Integer.parseInt(values[1]);
            this.attackPower = Integer.parseInt(values[2]);
            this.defense = Integer.parseInt(values[3]);
            this.critChance = Integer.parseInt(values[4]);
            return true;
        }
        return false;
    }

    // ============== 主更新方法 ==============

    public final void update() {
        int dx = 0;
        int dy = 0;

        // 计时递减
        if (this.timer > 0) {
            // The timer runs down even on frames that return early below.
            --this.timer;
        }

        if (MapScene.map.getFreezeTime() > 0) {
            return;
        }

        if (this.sprite.getWaitTime() > 0) {
            return;
        }

        // 当前帧含类型 7 的判定框时冻结地图
        if (this.cooldown == 0) {
            // Only the first type-7 box counts; the map freezes for 7 - 2 = 5.
            int[][] frameBoxes = this.sprite.getCurrentBoxes();
            if (frameBoxes != null) {
                for (int i = 0; i < frameBoxes.length; i++) {
                    if (frameBoxes[i] != null && frameBoxes[i][4] == 7) {
                        this.cooldown = 7;
                        MapScene.map.freeze(this.cooldown - 2);
                        break;
                    }
                }
            }
        } else {
            this.cooldown--;
        }

        if (this.sprite.getFrame() == 0) {
            // hitData is cleared whenever the sprite sits on frame 0.
            this.hitData = null;
        }

        int action = this.sprite.getAction();

        // 移动处理
        if (action == animIdle || action == animMove) {
            // Keys are read only while idling or walking, so attacks and hit reactions cannot be
            // steered. The longer-held of left and right wins and equal holds cancel; down
            // overrides up. An idle hero switches to the walk action, and with no key held it
            // returns to idle.
            this.leftHoldTime = Screen.canvas.getHoldTime(Screen.canvas.getKeyCode(Canvas.LEFT));
            this.rightHoldTime = Screen.canvas.getHoldTime(Screen.canvas.getKeyCode(Canvas.RIGHT));
            this.upHoldTime = Screen.canvas.getHoldTime(Screen.canvas.getKeyCode(Canvas.UP));
            this.downHoldTime = Screen.canvas.getHoldTime(Screen.canvas.getKeyCode(Canvas.DOWN));

            if (this.leftHoldTime > 0L && this.leftHoldTime > this.rightHoldTime) {
                this.sprite.flipped = true;
                if (action == animIdle) {
                    this.faceLeft();
                }
                dx = -10;
            }

            if (this.rightHoldTime > 0L && this.rightHoldTime > this.leftHoldTime) {
                this.sprite.flipped = false;
                if (action == animIdle) {
                    this.faceRight();
                }
                dx = 10;
            }

            if (this.upHoldTime > 0L) {
                if (action == animIdle) {
                    this.moveUp();
                }
                dy = -6;
            }

            if (this.downHoldTime > 0L) {
                if (action == animIdle) {
                    this.moveDown();
                }
                dy = 6;
            }

            if (this.downHoldTime == 0L && this.upHoldTime == 0L &&
                    this.rightHoldTime == 0L && this.leftHoldTime == 0L) {
                this.playIdle();
            }
        }

        // 攻击动作播放完毕后回到站立
        if (action == animSkillB) {
            if (this.sprite.isActionDone()) {
                this.playIdle();
            }
        } else if (action == animSkillC) {
            if (this.sprite.getFrame() == 0 && this.equipped != null) {
                Sprite.random(0, 100);
            }
            if (this.sprite.isActionDone()) {
                this.playIdle();
            }
        } else if (action == animSkillD) {
            // This skill pushes 8 pixels per update in the facing direction.
            if (this.sprite.flipped) {
                dx = -8;
            } else {
                dx = 8;
            }
            if (this.sprite.isActionDone()) {
                this.playIdle();
            }
        } else {
            // Idle and walk also reach this branch and restart idle once their action finishes.
            if (this.sprite.isActionDone()) {
                this.playIdle();
            }
        }

        // 移动计算
        int[] offset = this.sprite.getFrameOffset();
        // The frame's own offset is added to the key or skill movement; e.g. right held with
        // offset (2, 0) moves x by 12.
        dx += offset[0];
        dy += offset[1];

        this.sprite.x += dx;
        this.sprite.y += dy;

        if (dx != 0 || dy != 0) {
            // Until all enemies are killed, the hero must stay at least 30 pixels from both
            // horizontal map edges; a step outside that band is undone before the area check.
            if (!MapScene.allKilled && (this.sprite.x < 30 ||
                    this.sprite.x > MapScene.map.getWidth() - 30)) {
                this.sprite.x -= dx;
                this.sprite.y -= dy;
            }

            int area = MapScene.map.checkArea(this.sprite, 0, null);

            // 10 到 800 之间的区域值触发地图切换
            if (area >= 10 && area <= 800) {
                this.sprite.x -= dx;
                this.sprite.y -= dy;
                this.playIdle();
                // Before the switch, the step is undone and the hero goes idle; the area value is
                // passed to switchTo.
                KeyConfigScreen.getInstance().parent = null;
                SceneSwitcher.getInstance().switchTo(MapScene.getInstance(), area);
                return;
            }

            // The step stands only on a nonzero area with no blocker and inside the map; every
            // other case falls through and undoes it.
            if (area != 0 && !MapScene.collidesWithBlocker(this.sprite) &&
                    this.sprite.x >= 0 && this.sprite.x <= MapScene.map.getWidth() &&
                    this.sprite.y >= 0 && this.sprite.y <= MapScene.map.getHeight()) {
                return;
            }

            this.sprite.x -= dx;
            this.sprite.y -= dy;
        }
    }

    public final void playIdle() {
        this.sprite.setAction(animIdle, 0);
        // Returning to idle also clears locked, so hits register again.
        this.locked = false;
    }

    public final void faceLeft() {
        this.sprite.flipped = true;
        this.sprite.setAction(animMove, 0);
    }

    public final void faceRight() {
        this.sprite.flipped = false;
        this.sprite.setAction(animMove, 0);
    }

    public final void moveUp() {
        this.sprite.setAction(animMove, 0);
    }

    public final void moveDown() {
        this.sprite.setAction(animMove, 0);
    }

    public final void takeHit(int damage, int hitX, int hitY) {
        // While locked, a hit is ignored entirely, including the animation and the combo reset.
        if (this.locked) {
            return;
        }

        this.sprite.setAction(animHit, 1);

        // A roll of 10 or below keeps HP, but the animation, the comboTotal increment and the
        // combo and miss resets still happen. A hit that lands restores 1 MP to MapScene.hero. HP
        // is not clamped and can go below 0.
        int roll = Sprite.random(0, 100);
        boolean dodged = roll <= 10;
        if (!dodged) {
            this.hp -= damage;
            MapScene.hero.restoreMp(1);
        }

        ++MapScene.comboTotal;
        this.hitData = null;
        MapScene.comboCount = 0;
        MapScene.missCount = 0;

        if (this.hp <= 0) {
            this.sprite.setAction(animHit, 1);
        }
    }

    public final void addItem(ItemDrop drop) {
        // A drop whose id matches is merged by adding counts; otherwise the given object itself is
        // stored.
        for (int i = 0; i < this.items.size(); i++) {
            ItemDrop existing = (ItemDrop) this.items.elementAt(i);
            if (existing.id == drop.id) {
                existing.count += drop.count;
                return;
            }
        }
        this.items.addElement(drop);
    }
}
