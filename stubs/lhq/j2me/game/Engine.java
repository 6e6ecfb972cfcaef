/*
 * Plain stand-in for the maker's engine class lhq.j2me.game.Engine (not served anywhere):
 * the game's runnable, its resources and its save data in one record store of the phone.
 */
package lhq.j2me.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public class Engine {
	/** the left soft key opens the menu */
	public static final int MENU_KEY = -6;
	public static ResourcePack resources;
	/** the game's own loop, run in a thread when the MIDlet starts */
	public static Runnable game;
	public static final SaveData saveData = new SaveData();

	/** the phone paused or hid the game: no key stays held */
	public static void pause() {
		Keys.reset();
	}

	/** named values kept in the record store "save" */
	public static class SaveData {
		private static final String STORE = "save";
		private final Hashtable values = new Hashtable();

		public void clear() {
			values.clear();
		}

		public void putString(String key, String value) {
			values.put(key, value);
		}

		public void putInts(String key, int[] value) {
			values.put(key, value);
		}

		public void putStrings(String key, String[] value) {
			values.put(key, value);
		}

		public String getString(String key) {
			return (String) values.get(key);
		}

		public int[] getInts(String key) {
			return (int[]) values.get(key);
		}

		public String[] getStrings(String key) {
			return (String[]) values.get(key);
		}

		/** writes the values to the record store */
		public void save() {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(values.size());
				for (Enumeration e = values.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					Object v = values.get(key);
					out.writeUTF(key);
					if (v instanceof String) {
						out.writeByte(0);
						out.writeUTF((String) v);
					} else if (v instanceof int[]) {
						int[] a = (int[]) v;
						out.writeByte(1);
						out.writeInt(a.length);
						for (int i = 0; i < a.length; i++) {
							out.writeInt(a[i]);
						}
					} else {
						String[] a = (String[]) v;
						out.writeByte(2);
						out.writeInt(a.length);
						for (int i = 0; i < a.length; i++) {
							out.writeUTF(a[i]);
						}
					}
				}
				byte[] data = bytes.toByteArray();
				RecordStore rs = RecordStore.openRecordStore(STORE, true);
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** reads the values back; false if nothing was saved */
		public boolean load() {
			values.clear();
			try {
				RecordStore rs = RecordStore.openRecordStore(STORE, true);
				byte[] data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
				rs.closeRecordStore();
				if (data == null) {
					return false;
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				for (int n = in.readInt(); n > 0; n--) {
					String key = in.readUTF();
					int type = in.readByte();
					if (type == 0) {
						values.put(key, in.readUTF());
					} else if (type == 1) {
						int[] a = new int[in.readInt()];
						for (int i = 0; i < a.length; i++) {
							a[i] = in.readInt();
						}
						values.put(key, a);
					} else {
						String[] a = new String[in.readInt()];
						for (int i = 0; i < a.length; i++) {
							a[i] = in.readUTF();
						}
						values.put(key, a);
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}
}
