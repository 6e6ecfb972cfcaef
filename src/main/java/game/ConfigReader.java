/*
 * Loads a whole text resource once and scans it forward for elements by tag name, putting each
 * match's name="value" attributes into a fresh table. pos marks where the next search starts, so
 * calls to next must follow document order. get reads only the attributes of the last element
 * found.
 */
package game;

import java.util.Hashtable;

/**
 * 读取 xml 配置：next(tag) 移到下一个该标签的元素，get(attr) 取它的属性
 */
public final class ConfigReader {
	private final String text;
	private int pos;
	private Hashtable attributes = new Hashtable();

	public ConfigReader(String path) throws Exception {
		text = GameUtil.loadText(path, "utf-8", null);
		if (text == null) {
			throw new Exception("missing " + path);
		}
	}

	/** 移到下一个 tag 元素；没有时返回 false */
	public boolean next(String tag) {
		int start = pos;
		while ((start = text.indexOf("<" + tag, start)) >= 0) {
			int after = start + tag.length() + 1;
			char ch = after < text.length() ? text.charAt(after) : '>';
			// A match counts only if the tag name ends here, so next("place") skips "<placeholder"
			// and keeps searching.
			if (ch == '>' || ch == '/' || ch <= ' ') {
				break;
			}
			start = after;
		}
		if (start < 0) {
			return false;
		}
		int end = text.indexOf('>', start);
		pos = end + 1;
		attributes = new Hashtable();
		String element = text.substring(start + tag.length() + 1, end);
		int eq;
		while ((eq = element.indexOf("=\"")) >= 0) {
			String name = element.substring(0, eq).trim();
			int close = element.indexOf('"', eq + 2);
			attributes.put(name, element.substring(eq + 2, close));
			element = element.substring(close + 1);
		}
		return true;
	}

	/** 当前元素的属性，没有时为 null */
	public String get(String name) {
		return (String) attributes.get(name);
	}
}
