/*
 * Static helpers with no shared state apart from the lazily built hexDigits table. Text layout
 * measures with a Font and falls back to GameCanvas.defaultFont when none is given. Splitting
 * keeps empty pieces, which the "|||"-separated lists and NetworkManager's body segments depend
 * on. encode and decode are inverse form encodings over UTF-8, and readString and writeString pair
 * a null flag with writeUTF in the same order. The remaining methods load jar resources, scale
 * images, format times and distances, check phone and contact strings, and draw count badges.
 */
package app.render;

import app.widget.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 字符串、流与图片的静态工具：按字宽折行/截断、切分、URL 编解码、
 * 可为 null 的字符串读写、缩放图片等。
 */
public final class TextUtil {

	/**
	 * This stays null until init runs; only encode reads it.
	 */
	private static char[] hexDigits;

	private TextUtil() {
	}

	/**
	 * 准备编码用的十六进制表；encode 也会在首次使用时自行准备。
	 */
	public static void init() {
		if (hexDigits == null) {
			hexDigits = "0123456789ABCDEF".toCharArray();
		}
	}

	// ---------- 折行与截断 ----------

	/**
	 * 按字体宽度把文本折成若干行，'\n' 强制换行；一行放不下一个字时也至少放一个字。
	 */
	public static String[] wrapText(String text, int width, Font font) {
		// A null text yields an empty array, while "" yields one empty line.
		Vector lines = wrapLines(font, text, 0, width);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * 与 wrapText 相同，但第一行要先让出 firstLineReserve 个像素（例如行首的图标或标题）。
	 */
	public static Vector wrapLines(Font font, String text, int firstLineReserve, int width) {
		Vector lines = new Vector();
		if (text == null) {
			return lines;
		}
		if (font == null) {
			font = GameCanvas.defaultFont;
		}
		// available is narrowed only until the first break; every break resets it to the full
		// width.
		int available = width - firstLineReserve;
		int start = 0;
		int lineWidth = 0;
		int lastSpace = -1;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lineWidth = 0;
				lastSpace = -1;
				available = width;
				continue;
			}
			if (c == '\r') {
				continue;
			}
			int cw = font.charWidth(c);
			// A break happens only when the character would overflow, the line already holds at
			// least one character, and the character is not a space. Spaces may hang past the
			// edge, and the break then falls on that space.
			if (lineWidth + cw > available && i > start && c != ' ') {
				// 西文优先在空格处断开，中文逐字断开
				int end = (lastSpace > start && c != ' ') ? lastSpace : i;
				lines.addElement(text.substring(start, end));
				start = (end == lastSpace) ? end + 1 : end;
				// The characters carried to the new line are measured again so their width counts
				// against it.
				lineWidth = font.substringWidth(text, start, i - start);
				lastSpace = -1;
				available = width;
			}
			if (c == ' ') {
				lastSpace = i;
			}
			lineWidth += cw;
		}
		// 空文本也算一行（空行），调用方可放心取第一行
		if (start < length || lines.size() == 0) {
			lines.addElement(text.substring(start));
		}
		return lines;
	}

	/**
	 * 文本宽度超过 width 时截断并以 ".." 结尾。
	 */
	public static String truncateToWidth(int width, Font font, String text) {
		if (text == null) {
			return null;
		}
		if (font == null) {
			font = GameCanvas.defaultFont;
		}
		if (font.stringWidth(text) <= width) {
			return text;
		}
		String tail = "..";
		int room = width - font.stringWidth(tail);
		int end = text.length();
		// The end index shrinks until the prefix fits the room left after "..". If nothing fits,
		// the result is just "..".
		while (end > 0 && font.substringWidth(text, 0, end) > room) {
			end--;
		}
		return text.substring(0, end) + tail;
	}

	// ---------- 切分与替换 ----------

	public static Vector splitToVector(String s, String separator) {
		Vector parts = new Vector();
		if (s == null) {
			return parts;
		}
		// Without this guard, indexOf("") would match at start forever and the loop would never
		// end.
		if (separator == null || separator.length() == 0) {
			parts.addElement(s);
			return parts;
		}
		int start = 0;
		int pos;
		while ((pos = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, pos));
			// The search resumes after the whole separator, so "a|||||b" split on "|||" gives
			// {"a", "||b"}.
			start = pos + separator.length();
		}
		// The last piece is always added, so "a," gives {"a", ""} and "" gives {""}.
		parts.addElement(s.substring(start));
		return parts;
	}

	/**
	 * 按分隔串切分，保留空段，例如 "a,,b" 得到 {"a", "", "b"}；null 得到空数组。
	 */
	public static String[] split(String s, String separator) {
		return toStringArray(splitToVector(s, separator));
	}

	public static String[] split(String s, char separator) {
		return split(s, String.valueOf(separator));
	}

	/**
	 * 以 "|||" 分隔的列表，各项去掉首尾空白；null 得到 null。
	 */
	public static String[] splitList(String s) {
		if (s == null) {
			return null;
		}
		return trimAll(split(s, "|||"));
	}

	public static String[] trimAll(String[] values) {
		if (values == null) {
			return null;
		}
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] == null ? null : values[i].trim();
		}
		return result;
	}

	public static String[] toStringArray(Vector v) {
		if (v == null) {
			return new String[0];
		}
		String[] result = new String[v.size()];
		for (int i = 0; i < result.length; i++) {
			Object o = v.elementAt(i);
			// Null elements stay null and everything else is converted with toString.
			result[i] = o == null ? null : o.toString();
		}
		return result;
	}

	public static String replace(String s, String from, String to) {
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos;
		// Matches are replaced left to right without overlap: replace("aaa", "aa", "b") gives
		// "ba".
		while ((pos = s.indexOf(from, start)) >= 0) {
			sb.append(s.substring(start, pos)).append(to);
			start = pos + from.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/**
	 * 把字符 c（如全角空格 12288）换成普通空格，方便之后的去空白处理。
	 */
	public static String replaceChar(String s, char c) {
		if (s == null) {
			return null;
		}
		return s.replace(c, ' ');
	}

	/**
	 * key 是否在 keys 中（如记录库的键表）；keys 为 null 时返回 false。
	 */
	public static boolean contains(String key, String[] keys) {
		if (keys == null || key == null) {
			return false;
		}
		for (int i = 0; i < keys.length; i++) {
			if (key.equals(keys[i])) {
				return true;
			}
		}
		return false;
	}

	// ---------- 资源 ----------

	/**
	 * 读出 jar 内的整个资源，失败时返回 null。
	 */
	private static byte[] readBytes(String resource) {
		InputStream in = null;
		try {
			in = TextUtil.class.getResourceAsStream(resource);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 以 UTF-8 读入文本资源，失败时返回 null。
	 */
	public static String loadText(String resource) {
		byte[] data = readBytes(resource);
		if (data == null) {
			return null;
		}
		try {
			// UnsupportedEncodingException is an IOException, so an unsupported UTF-8 falls back
			// to the platform encoding.
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return new String(data);
		}
	}

	/**
	 * 把样式表切成 "名字{属性:值;...}" 块，去掉注释与换行；资源不存在时返回空表。
	 */
	public static Vector loadBlocks(String resource) {
		Vector blocks = new Vector();
		String text = loadText(resource);
		if (text == null) {
			return blocks;
		}
		StringBuffer sb = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? length : end + 1;
				continue;
			}
			// These characters are removed everywhere, also inside values, while spaces are kept
			// for the callers to trim.
			if (c == '\r' || c == '\n' || c == '\t' || c == '\ufeff') {
				continue;
			}
			sb.append(c);
			if (c == '}') {
				String block = sb.toString().trim();
				// Text before a '}' that has no '{' is discarded, and trailing text without '}' is
				// never added. For example, "a{x:1;}b{y:2;}" gives {"a{x:1;}", "b{y:2;}"}.
				if (block.indexOf('{') >= 0) {
					blocks.addElement(block);
				}
				sb.setLength(0);
			}
		}
		return blocks;
	}

	// ---------- URL 编解码 ----------

	/**
	 * application/x-www-form-urlencoded 编码（UTF-8）：字母数字与 "-_.*" 原样，空格为 '+'，其余为 %XX。
	 */
	public static String encode(String s) {
		if (s == null) {
			return null;
		}
		init();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (IOException e) {
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer(bytes.length + 16);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// Example: encode("a b/c") gives "a+b%2Fc".
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '*') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				// b is 0..255 after masking, so both b >> 4 and b & 0x0f index the 16-entry table.
				sb.append('%').append(hexDigits[b >> 4]).append(hexDigits[b & 0x0f]);
			}
		}
		return sb.toString();
	}

	/**
	 * encode 的逆过程：'+' 为空格，%XX 为字节，再按 UTF-8 还原；不成对的 '%' 原样保留。
	 */
	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
		int length = s.length();
		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < length && hexValue(s.charAt(i + 1)) >= 0 && hexValue(s.charAt(i + 2)) >= 0) {
				out.write((hexValue(s.charAt(i + 1)) << 4) | hexValue(s.charAt(i + 2)));
				i += 2;
			} else if (c < 0x80) {
				out.write(c);
			} else {
				try {
					byte[] b = String.valueOf(c).getBytes("UTF-8");
					out.write(b, 0, b.length);
				} catch (IOException e) {
					out.write('?');
				}
			}
		}
		try {
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return new String(out.toByteArray());
		}
	}

	private static int hexValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}

	// ---------- 流 ----------

	/**
	 * 先读一个"是否为 null"的布尔值，不为 null 时再读 UTF 字符串（与 ObjectSerializer 的约定相同）。
	 */
	public static String readString(DataInput in) throws IOException {
		// The flag is true for null, matching writeString's writeBoolean(s == null).
		if (in.readBoolean()) {
			return null;
		}
		return in.readUTF();
	}

	public static void writeString(DataOutput out, String s) throws IOException {
		out.writeBoolean(s == null);
		if (s != null) {
			out.writeUTF(s);
		}
	}

	// ---------- 图片 ----------

	/**
	 * 最近邻缩放到 w x h，保留透明度。
	 */
	public static Image scaleImage(Image source, int w, int h) {
		if (source == null || w <= 0 || h <= 0) {
			return source;
		}
		int sw = source.getWidth();
		int sh = source.getHeight();
		if (sw == w && sh == h) {
			return source;
		}
		int[] src = new int[sw * sh];
		source.getRGB(src, 0, sw, 0, 0, sw, sh);
		int[] dst = new int[w * h];
		for (int y = 0; y < h; y++) {
			// Each target pixel takes the nearest source pixel at or to the left of it. For
			// example, scaling 4 pixels wide to 2 reads source columns 0 and 2.
			int row = (y * sh / h) * sw;
			for (int x = 0; x < w; x++) {
				dst[y * w + x] = src[row + x * sw / w];
			}
		}
		return Image.createRGBImage(dst, w, h, true);
	}

	// ---------- 格式化 ----------

	public static String currentTime() {
		return String.valueOf(System.currentTimeMillis());
	}

	private static String twoDigits(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/**
	 * "MM-dd HH:mm"。
	 */
	public static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH counts from 0, so month index 2 prints as 03.
		return new StringBuffer().append(twoDigits(c.get(Calendar.MONTH) + 1)).append('-').append(twoDigits(c.get(Calendar.DAY_OF_MONTH))).append(' ').append(twoDigits(c.get(Calendar.HOUR_OF_DAY))).append(':').append(twoDigits(c.get(Calendar.MINUTE))).toString();
	}

	/**
	 * 两位数字，例如 7 得到 "07"。
	 */
	public static String formatNumber(long n) {
		return twoDigits(n);
	}

	/**
	 * 整点标签，例如 7 得到 "07:00"。
	 */
	public static String formatHourLabel(long hour) {
		return twoDigits(hour) + ":00";
	}

	/**
	 * 两个经纬度之间的距离（公里，保留一位小数）；参数无法解析时返回 "-"。
	 */
	public static String formatDistance(String lng1, String lat1, String lng2, String lat2) {
		try {
			double x1 = Double.parseDouble(lng1.trim());
			double y1 = Double.parseDouble(lat1.trim());
			double x2 = Double.parseDouble(lng2.trim());
			double y2 = Double.parseDouble(lat2.trim());
			double meanLat = Math.toRadians((y1 + y2) / 2);
			double dx = Math.toRadians(x2 - x1) * Math.cos(meanLat);
			double dy = Math.toRadians(y2 - y1);
			// The distance uses a flat-earth approximation with a radius of 6371 km, scaling
			// longitude by the cosine of the mean latitude. Adding 0.5 rounds to tenths: 1.26 km
			// becomes 13 tenths, printed "1.3".
			long tenths = (long) (Math.sqrt(dx * dx + dy * dy) * 6371.0 * 10 + 0.5);
			return new StringBuffer().append(tenths / 10).append('.').append(tenths % 10).toString();
		} catch (Exception e) {
			return "-";
		}
	}

	// ---------- 号码 ----------

	/**
	 * 手机号：11 位数字，以 1 开头。
	 */
	public static boolean isMobile(String s) {
		// Example: "12345678901" passes; a 10-digit string or one starting with '2' fails before
		// the loop.
		if (s == null || s.length() != 11 || s.charAt(0) != '1') {
			return false;
		}
		for (int i = 0; i < 11; i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 电话号码：7 到 20 个字符，只含数字和 '-'，至少 7 位数字。
	 */
	public static boolean isValidPhone(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		// The length is checked after trimming. Example: "123-4567" has 8 characters and 7 digits,
		// so it passes.
		if (s.length() < 7 || s.length() > 20) {
			return false;
		}
		int digits = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c)) {
				digits++;
			} else if (c != '-') {
				return false;
			}
		}
		return digits >= 7;
	}

	/**
	 * 联系方式（手机号码、邮箱或 QQ）：空、电话号码、含 '@' 与 '.' 的邮箱或 5 到 12 位数字的 QQ 号都算有效。
	 */
	public static boolean isValid(String s) {
		if (s == null || s.trim().length() == 0) {
			return true;
		}
		s = s.trim();
		if (isValidPhone(s)) {
			return true;
		}
		int at = s.indexOf('@');
		if (at > 0 && s.indexOf('.', at) > at + 1 && !s.endsWith(".") && s.indexOf(' ') < 0) {
			return true;
		}
		// Strings of 7 to 12 digits already passed as phone numbers, so this branch decides only
		// 5- and 6-digit numbers.
		if (s.length() < 5 || s.length() > 12) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 取出文本中第一个电话号码（连续的数字与 '-'，至少 7 位数字）；没有则返回 null。
	 */
	public static String extractValue(String s) {
		if (s == null) {
			return null;
		}
		int length = s.length();
		int i = 0;
		while (i < length) {
			if (!Character.isDigit(s.charAt(i))) {
				i++;
				continue;
			}
			int start = i;
			int digits = 0;
			// A run starts at a digit and may continue through '-'. In "call 010-1234567 now" the
			// run "010-1234567" has 10 digits and is returned; runs with fewer than 7 digits are
			// skipped and scanning continues after them.
			while (i < length && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '-')) {
				if (Character.isDigit(s.charAt(i))) {
					digits++;
				}
				i++;
			}
			if (digits >= 7) {
				String number = s.substring(start, i);
				while (number.endsWith("-")) {
					// Trailing dashes are dropped, so "1234567-" gives "1234567".
					number = number.substring(0, number.length() - 1);
				}
				return number;
			}
		}
		return null;
	}

	// ---------- 角标 ----------

	/**
	 * 角标宽度：数字宽度加左右各 3 像素。
	 */
	public static int badgeWidth(int count) {
		// The 6 is 3 pixels of padding on each side of the digits.
		return GameCanvas.defaultFont.stringWidth(String.valueOf(count)) + 6;
	}

	/**
	 * 在 (x, y) 处按 anchor 画角标数字；color 为 -1 时用白色。VCENTER 由这里换算，
	 * 因为 drawString 不接受 VCENTER。
	 */
	public static void drawBadge(Graphics2 g, int count, int color, int x, int y, int anchor) {
		String text = String.valueOf(count);
		Font font = GameCanvas.defaultFont;
		int w = badgeWidth(count);
		int left = x;
		if ((anchor & Graphics.RIGHT) != 0) {
			// Example: RIGHT | TOP at x = 100 with a 20-pixel badge gives left = 80, and the text
			// is centred at 90.
			left = x - w;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			left = x - (w >> 1);
		}
		int top = y;
		if ((anchor & Graphics.VCENTER) != 0) {
			top = y - (font.getHeight() >> 1);
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			top = y - font.getHeight();
		}
		g.setFont(font);
		g.setColor(color == -1 ? 0xffffff : color);
		// The text is anchored TOP | HCENTER at the middle of the computed box, so the digits sit
		// centred within the badge width.
		g.drawString(text, left + (w >> 1), top, Graphics.TOP | Graphics.HCENTER);
	}
}
