import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures every text on screen, in lcdui fonts by id: 0 items and labels, 1 titles,
 * -1 the timer's dot, -3 help text. Ids 0 and up bring their own colour; negative ids draw in the
 * caller's colour. Also draws the box styles and the 10-pixel menu icons.
 */
public class GameFont {

	private static final Font itemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Fill and border colour of each box style: 0 dialog, 1 title bar, 2 item, 3 selected item, 4
	 * menu background.
	 */
	private static final int[][] boxColors = {{0x000000, 0xff1c9c}, {0xff1c9c, 0xff1c9c}, {0x202060, 0x4040a0}, {0xff1c9c, 0xffff00}, {0x000000, 0xff1c9c}};

	public static Font getFont(int id) {
		if (id == 1) {
			return titleFont;
		}
		return id == 0 ? itemFont : smallFont;
	}

	public static int stringWidth(int id, String text) {
		return getFont(id).stringWidth(text);
	}

	public static int getHeight(int id) {
		return getFont(id).getHeight();
	}

	public static void drawString(int id, String text, Graphics g, int x, int y, int anchor) {
		g.setFont(getFont(id));
		if (id >= 0) {
			g.setColor(id == 1 ? 0xffff00 : 0xffffff);
		}
		// a vertically centred line is placed by its top, as Graphics has no VCENTER for text
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			y -= getHeight(id) / 2;
		}
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Breaks text into lines no wider than width, by words; a word wider than width stands alone.
	 */
	public static String[] wrapString(int id, String text, int width) {
		Vector lines = new Vector();
		addWrapped(lines, id, text, width);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void addWrapped(Vector lines, int id, String text, int width) {
		String line = "";
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && stringWidth(id, joined) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = joined;
			}
			start = end + 1;
		}
		lines.addElement(line);
	}

	/**
	 * Joins the parts and wraps them to width: "&lt;BR&gt;" ends a line and "&lt;C&gt;" centres the
	 * line it starts. Returns {String[] lines, int[] flags}; a non-zero flag centres its line.
	 */
	public static Object[] wrapLines(int id, String[] parts, int width) {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			joined.append(parts[i]);
		}
		String text = joined.toString();
		Vector lines = new Vector();
		Vector flags = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf("<BR>", start);
			if (end < 0) {
				end = text.length();
			}
			String paragraph = text.substring(start, end).trim();
			Integer centred = new Integer(0);
			if (paragraph.startsWith("<C>")) {
				paragraph = paragraph.substring(3);
				centred = new Integer(1);
			}
			addWrapped(lines, id, paragraph, width);
			while (flags.size() < lines.size()) {
				flags.addElement(centred);
			}
			start = end + 4;
		}
		String[] lineArray = new String[lines.size()];
		lines.copyInto(lineArray);
		int[] flagArray = new int[flags.size()];
		for (int i = 0; i < flagArray.length; i++) {
			flagArray[i] = ((Integer) flags.elementAt(i)).intValue();
		}
		return new Object[] {lineArray, flagArray};
	}

	public static void drawBox(int style, Graphics g, int x, int y, int width, int height) {
		g.setColor(boxColors[style][0]);
		g.fillRect(x, y, width, height);
		g.setColor(boxColors[style][1]);
		g.drawRect(x, y, width - 1, height - 1);
	}

	/**
	 * The menu icons have no art yet: each is a blank 10-pixel square.
	 */
	public static void drawIcon(int id, Graphics g, int x, int y) {
		g.setColor(0xffff00);
		g.fillRect(x, y, 10, 10);
	}
}
