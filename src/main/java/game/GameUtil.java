/*
 * Holds static drawing and text helpers. They build a 16x16 semi-transparent black tile from ARGB
 * pixels, tile an image over a clipped rectangle, wrap text by pixel width one character at a
 * time, and read a classpath resource as text, optionally cut to one tagged section.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图与文字工具
 */
public final class GameUtil {
	/** 半透明的暗色背景块 */
	public static Image background = createBackground();

	private static Image createBackground() {
		int[] pixels = new int[16 * 16];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0x99000000;
		}
		return Image.createRGBImage(pixels, 16, 16, true);
	}

	/** 用图块铺满区域 */
	public static void drawTiled(Graphics g, Image tile, int x, int y, int w, int h) {
		// The clip stops the last row and column of tiles from spilling past the rectangle. It
		// stays set after the call returns.
		g.setClip(x, y, w, h);
		for (int ty = y; ty < y + h; ty += tile.getHeight()) {
			for (int tx = x; tx < x + w; tx += tile.getWidth()) {
				g.drawImage(tile, tx, ty, 0);
			}
		}
	}

	/** 按宽度把文字拆成多行，每行一个 char[] */
	public static Vector wrapText(String text, Font font, int maxWidth) {
		Vector lines = new Vector();
		if (text == null) {
			return lines;
		}
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '\r') {
				continue;
			}
			// A newline ends the line even when it is empty, so blank lines come out as empty
			// arrays.
			if (ch == '\n') {
				lines.addElement(line.toString().toCharArray());
				line.setLength(0);
				continue;
			}
			// Breaks before the character that would overflow. Because the line must be non-empty
			// first, a character wider than maxWidth still gets a line of its own.
			if (line.length() > 0 && font.stringWidth(line.toString() + ch) > maxWidth) {
				lines.addElement(line.toString().toCharArray());
				line.setLength(0);
			}
			line.append(ch);
		}
		if (line.length() > 0) {
			lines.addElement(line.toString().toCharArray());
		}
		return lines;
	}

	/**
	 * 读取文本资源；key 不为 null 时只取 &lt;key&gt; 与 &lt;/key&gt; 之间的一段。找不到时返回 null
	 */
	public static String loadText(String path, String encoding, String key) {
		try {
			InputStream in = GameUtil.class.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			String text = new String(out.toByteArray(), encoding == null ? "utf-8" : encoding);
			if (key == null) {
				return text;
			}
			int start = text.indexOf("<" + key + ">");
			int end = text.indexOf("</" + key + ">");
			// Uses the first opening and the first closing tag. The cut skips key length + 2
			// characters for "<key>", and the section is trimmed.
			if (start < 0 || end < start) {
				return null;
			}
			return text.substring(start + key.length() + 2, end).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
