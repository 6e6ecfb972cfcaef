/*
 * Task definitions, loaded once from /task.xml into a static table keyed by id. A task can require
 * an item count and/or a number of kills, and pays money plus item pairs. `checkReady` tests the
 * hero's items or kill counter and caches a true result. `complete` takes the required items, pays
 * the reward and marks the task done.
 */
package game;

import java.util.Hashtable;

import lhq.j2me.game.Sprite;

public final class Task {
	public static Hashtable tasks;
	public String id;
	public String name;
	public String description;

	/** 需要的道具 {id,数量} */
	private int[] requirement;
	/** 杀怪要求，[3]为需要数量，[4]为已杀数量 */
	public String[] enemy;
	/** 报酬 */
	private int reward;
	/** 奖励的道具 */
	private int[] items;
	/** 是否完成 */
	public boolean done = false;
	/** 是否达成条件 */
	public boolean ready = false;

	public static void loadTasks() {
		if (tasks == null) {
			tasks = new Hashtable();
			try {
				ConfigReader cr = new ConfigReader("/task.xml");
				while (cr.next("task")) {
					Task t = new Task();
					t.id = cr.get("id");
					t.name = cr.get("name");
					t.description = cr.get("shuoming");
					cr.get("getmap");
					cr.get("getnpc");
					cr.get("putmap");
					cr.get("putnpc");

					t.reward = Integer.parseInt(cr.get("money"));

					// 发放物品
					String[] ss = Sprite.split(cr.get("jldaoju"), ',');
					// The reward list is flat id,count pairs; for example, "3,2,7,1" gives 2 of
					// item 3 and 1 of item 7.
					if (ss != null) {
						t.items = new int[ss.length];
						for (int i = 0; i < t.items.length; i++) {
							t.items[i] = Integer.parseInt(ss[i]);
						}
					}
					// 任务要求
					ss = Sprite.split(cr.get("daoju"), ',');
					if (ss != null) {
						t.requirement = new int[2];
						t.requirement[0] = Integer.parseInt(ss[0]);
						t.requirement[1] = Integer.parseInt(ss[1]);
					}
					// 杀怪要求
					ss = Sprite.split(cr.get("enemy"), ',');
					if (ss != null) {
						// A first field of "-" or "all", in any case, is stored as an empty
						// string.
						if ("-".equals(ss[0])
								|| "all".equals(ss[0].toLowerCase())) {
							ss[0] = "";
						}
						t.enemy = new String[5];
						t.enemy[0] = ss[0];
						t.enemy[1] = ss[1];
						t.enemy[2] = ss[2];
						t.enemy[3] = ss[3];
						// The kill counter starts at "0" and is kept as a string, parsed when
						// compared.
						t.enemy[4] = "0";
					}
					tasks.put(t.id, t);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 取得任务
	 */
	public static Task get(String id) {
		loadTasks();
		return (Task) tasks.get(id);
	}

	/**
	 * 是否达成条件
	 */
	public static boolean checkReady(Task t) {
		// Once ready, a task stays ready even if the items are later lost.
		if (t.ready) {
			return true;
		}
		if (t.requirement != null) {
			// 寻找符合条件的道具
			for (int i = 0; i < MapScene.hero.items.size(); i++) {
				ItemDrop mi = (ItemDrop) MapScene.hero.items.elementAt(i);
				// Only the first stack with a matching id decides. If no stack matches, the kill
				// requirement is checked next.
				if (mi.id == t.requirement[0]) {
					t.ready = mi.count >= t.requirement[1];
					return t.ready;
				}
			}
		}
		if (t.enemy != null) {
			t.ready = Integer.parseInt(t.enemy[4]) >= Integer
					.parseInt(t.enemy[3]);
			return t.ready;
		}
		return false;
	}

	/**
	 * 完成任务
	 */
	public static void complete(Task t) {
		if (t.requirement != null) {
			// 寻找符合条件的道具
			for (int i = 0; i < MapScene.hero.items.size(); i++) {
				ItemDrop mi = (ItemDrop) MapScene.hero.items.elementAt(i);
				if (mi.id == t.requirement[0]) {
					mi.count -= t.requirement[1];
					// The stack is removed when its count drops to zero or below.
					if (mi.count <= 0) {
						MapScene.hero.items.removeElementAt(i);
					}
					break;
				}
			}
		}
		// 发放报酬
		MapScene.hero.money += t.reward;
		// 道具
		if (t.items != null) {
			// Steps by two, reading an id and a count each time.
			for (int i = 0; i < t.items.length; i += 2) {
				ItemDrop mi = ItemDrop.create(t.items[i], t.items[i + 1]);
				MapScene.hero.addItem(mi);
			}
		}

		t.done = true;
	}
}
