/*
 * Lazily parses every place element of /bigmap.xml into records keyed as side_screen, so side 1,
 * screen 3 becomes "1_3". A parse error stops loading but keeps the records read so far. Setting
 * records to null forces a reload on the next find.
 */
package game;

import java.util.Hashtable;

/**
 * 大地图上的地点：每处的地图文件和入口，读自 bigmap.xml
 */
public final class MapRecord {
	/** "side_screen" -> MapRecord */
	public static Hashtable records;
	public String map;
	public int x, y;
	/** 该处已结束 */
	public boolean ended;

	public static void load() {
		if (records == null) {
			records = new Hashtable();
			try {
				ConfigReader cr = new ConfigReader("/bigmap.xml");
				while (cr.next("place")) {
					MapRecord r = new MapRecord();
					r.map = cr.get("map");
					r.x = Integer.parseInt(cr.get("x"));
					r.y = Integer.parseInt(cr.get("y"));
					records.put(cr.get("side") + "_" + cr.get("screen"), r);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when no place has that side and screen.
	 */
	public static MapRecord find(int side, int screenId) {
		load();
		return (MapRecord) records.get(side + "_" + screenId);
	}
}
