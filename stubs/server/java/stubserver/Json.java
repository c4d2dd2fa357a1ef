// Stand-in for the app's theme server (not part of the app): the JSON reader/writer the stand-in server uses.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects are read as LinkedHashMap, arrays as ArrayList, integers as Long. */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String s) {
		return new Json(s).value();
	}

	private Object value() {
		ws();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (next('}')) {
				return m;
			}
			do {
				ws();
				String k = str();
				ws();
				i++;
				m.put(k, value());
				ws();
			} while (s.charAt(i++) == ',');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			if (next(']')) {
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (s.charAt(i++) == ',');
			return l;
		}
		if (c == '"') {
			return str();
		}
		int st = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String t = s.substring(st, i);
		if (t.equals("null")) {
			return null;
		}
		if (t.equals("true") || t.equals("false")) {
			return Boolean.valueOf(t);
		}
		return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
	}

	/** Skips the opening bracket; true (and skips it too) when the closing one follows. */
	private boolean next(char close) {
		i++;
		ws();
		if (s.charAt(i) == close) {
			i++;
			return true;
		}
		return false;
	}

	private String str() {
		StringBuilder b = new StringBuilder();
		i++;
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c == '\\') {
				c = s.charAt(i++);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
					i += 4;
				} else {
					int k = "bfnrt".indexOf(c);
					c = k < 0 ? c : "\b\f\n\r\t".charAt(k);
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	private void ws() {
		while (Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') {
					b.append(',');
				}
				write(e.getKey(), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object v : (List<?>) o) {
				if (b.charAt(b.length() - 1) != '[') {
					b.append(',');
				}
				write(v, b);
			}
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else {
			b.append(o);
		}
	}
}
