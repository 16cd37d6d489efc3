/*
 * Compiles an expression once into a tree of nodes and matches it by backtracking with
 * continuations: each node's match gets a position and a Next that tries the rest of the pattern,
 * and returns true only when some way of matching lets that rest succeed. Compiler parses by
 * recursive descent, alternation over sequences over quantified atoms, and numbers capture groups
 * left to right by their opening parenthesis. matches is anchored at both ends because its final
 * continuation accepts only the end of the text. Group positions live in this instance and are
 * reset on each call, so group reads only the latest match.
 */
package parser;

import java.util.Vector;

/**
 * A small backtracking regular expression matcher (CLDC has no java.util.regex). It knows
 * literals and escapes (\t \n \r \f \\uXXXX \xHH and escaped metacharacters), '.', classes
 * [...] and [^...] with ranges, \d \D \w \W \s \S, the anchors ^ $ \b \B, groups (...) and
 * (?:...), alternation |, and the quantifiers * + ? {n} {n,} {n,m}, each also lazy with a
 * trailing '?'. '.' matches any character but '\n'.
 */
public final class PatternMatcher {

	private final Node root;

	private final int groupCount;

	private String input;

	/** start and end of each group (0 = the whole match); -1 when the group did not match */
	private int[] starts;

	private int[] ends;

	/**
	 * Compiles regex; a malformed expression throws IllegalArgumentException.
	 */
	public PatternMatcher(String regex) {
		Compiler compiler = new Compiler(regex);
		this.root = compiler.parseAlternation();
		if (compiler.pos < regex.length()) {
			throw new IllegalArgumentException("Unmatched ) in " + regex);
		}
		this.groupCount = compiler.groups;
	}

	/**
	 * Tells whether the whole of text matches the expression; on success the groups are
	 * available through group(int).
	 */
	public boolean matches(String text) {
		this.input = text;
		// Fresh arrays filled with -1 on each call, so groups of an earlier match never show
		// through.
		this.starts = new int[this.groupCount + 1];
		this.ends = new int[this.groupCount + 1];
		for (int i = 0; i <= this.groupCount; i++) {
			this.starts[i] = -1;
			this.ends[i] = -1;
		}
		final int length = text.length();
		// The last continuation accepts only the end of the text, so the pattern ab does not match
		// "abc".
		boolean matched = this.root.match(this, 0, new Next() {
			boolean run(int i) {
				return i == length;
			}
		});
		if (matched) {
			this.starts[0] = 0;
			this.ends[0] = length;
		}
		return matched;
	}

	/**
	 * Returns the text group index took in the last successful match (0 = the whole text), or
	 * null when that group did not take part.
	 */
	public String group(int index) {
		// After a failed match every start is -1 again, so each group, group 0 included, gives
		// null.
		if (this.input == null || index < 0 || index > this.groupCount || this.starts[index] < 0) {
			return null;
		}
		return this.input.substring(this.starts[index], this.ends[index]);
	}

	/** What to match after a node, from a position. */
	private static abstract class Next {
		abstract boolean run(int i);
	}

	/**
	 * match must call next at each end position it can reach, in preference order, and return true
	 * as soon as one call does.
	 */
	private static abstract class Node {
		abstract boolean match(PatternMatcher m, int i, Next next);
	}

	private static final class Sequence extends Node {
		private final Node[] nodes;

		Sequence(Node[] nodes) {
			this.nodes = nodes;
		}

		boolean match(PatternMatcher m, int i, Next next) {
			return matchFrom(m, 0, i, next);
		}

		/**
		 * Node index's continuation matches node index + 1, and after the last node the outer next
		 * runs; an empty sequence, such as one branch of "a|", just calls next.
		 */
		private boolean matchFrom(final PatternMatcher m, final int index, int i, final Next next) {
			if (index == this.nodes.length) {
				return next.run(i);
			}
			return this.nodes[index].match(m, i, new Next() {
				boolean run(int j) {
					return matchFrom(m, index + 1, j, next);
				}
			});
		}
	}

	private static final class Alternation extends Node {
		private final Node[] choices;

		Alternation(Node[] choices) {
			this.choices = choices;
		}

		/**
		 * Choices are tried in order and the first whose continuation succeeds wins: "(a|ab)c" on
		 * "abc" tries a, fails on c against b, then takes ab.
		 */
		boolean match(PatternMatcher m, int i, Next next) {
			for (int k = 0; k < this.choices.length; k++) {
				if (this.choices[k].match(m, i, next)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final class Group extends Node {
		private final Node body;
		private final int index;

		Group(Node body, int index) {
			this.body = body;
			this.index = index;
		}

		/**
		 * Positions are written only once the body has matched and just before the rest runs, and
		 * put back if the rest fails, so backtracking never leaves a stale span. In a repeat the
		 * last iteration wins: "(a)+" on "aa" leaves group 1 at 1 to 2.
		 */
		boolean match(final PatternMatcher m, final int i, final Next next) {
			return this.body.match(m, i, new Next() {
				boolean run(int j) {
					int oldStart = m.starts[index];
					int oldEnd = m.ends[index];
					m.starts[index] = i;
					m.ends[index] = j;
					if (next.run(j)) {
						return true;
					}
					m.starts[index] = oldStart;
					m.ends[index] = oldEnd;
					return false;
				}
			});
		}
	}

	private static final class Repeat extends Node {
		private final Node body;
		private final int min;
		private final int max;
		private final boolean greedy;

		Repeat(Node body, int min, int max, boolean greedy) {
			this.body = body;
			this.min = min;
			this.max = max;
			this.greedy = greedy;
		}

		boolean match(PatternMatcher m, int i, Next next) {
			return matchCount(m, 0, i, next);
		}

		/**
		 * count is the iterations done so far. A lazy repeat tries the rest first once count
		 * reaches min; a greedy one tries another iteration first and the rest only after that
		 * fails, so "a*" on "aa" takes both a's before trying the end.
		 */
		private boolean matchCount(final PatternMatcher m, final int count, final int i, final Next next) {
			if (!this.greedy && count >= this.min && next.run(i)) {
				return true;
			}
			if (count < this.max && this.body.match(m, i, new Next() {
				boolean run(int j) {
					// an empty repetition past the minimum would loop for ever
					if (j == i && count >= min) {
						return false;
					}
					return matchCount(m, count + 1, j, next);
				}
			})) {
				return true;
			}
			return this.greedy && count >= this.min && next.run(i);
		}
	}

	/** One character out of a set. */
	private static final class CharClass extends Node {
		/** pairs of first and last character */
		private final StringBuffer ranges = new StringBuffer();
		/** the letters of the predefined classes: d D w W s S, and '.' */
		private final StringBuffer classes = new StringBuffer();
		/**
		 * Set only by a leading ^ inside brackets; it inverts the whole set, ranges and predefined
		 * classes together.
		 */
		private boolean negated;

		void addRange(char first, char last) {
			this.ranges.append(first).append(last);
		}

		/**
		 * For [a-c\d] ranges holds the pair a,c and classes the letter d, so 'b' and '7' are both
		 * in.
		 */
		boolean contains(char c) {
			for (int k = 0; k < this.ranges.length(); k += 2) {
				if (c >= this.ranges.charAt(k) && c <= this.ranges.charAt(k + 1)) {
					return true;
				}
			}
			for (int k = 0; k < this.classes.length(); k++) {
				if (inClass(this.classes.charAt(k), c)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Any letter not listed falls to the default, which is the rule for '.'.
		 */
		private static boolean inClass(char name, char c) {
			switch (name) {
			case 'd':
				return c >= '0' && c <= '9';
			case 'D':
				return !(c >= '0' && c <= '9');
			case 'w':
				return isWord(c);
			case 'W':
				return !isWord(c);
			case 's':
				return isSpace(c);
			case 'S':
				return !isSpace(c);
			default: // '.'
				return c != '\n';
			}
		}

		boolean match(PatternMatcher m, int i, Next next) {
			// At the end of the text nothing is consumed and the node fails, negated or not.
			if (i < m.input.length() && contains(m.input.charAt(i)) != this.negated) {
				return next.run(i + 1);
			}
			return false;
		}
	}

	/** ^ $ \b \B */
	private static final class Anchor extends Node {
		private final char kind;

		Anchor(char kind) {
			this.kind = kind;
		}

		/**
		 * ^ holds only at position 0 and $ only at the end; there is no multi-line mode. \b holds
		 * where the characters on either side differ in being word characters and \B where they
		 * agree, so at 0 in "a b" \b holds.
		 */
		boolean match(PatternMatcher m, int i, Next next) {
			String s = m.input;
			boolean ok;
			if (this.kind == '^') {
				ok = i == 0;
			} else if (this.kind == '$') {
				ok = i == s.length();
			} else {
				boolean before = i > 0 && isWord(s.charAt(i - 1));
				boolean after = i < s.length() && isWord(s.charAt(i));
				ok = (before != after) == (this.kind == 'b');
			}
			return ok && next.run(i);
		}
	}

	/**
	 * ASCII letters, digits and '_' only, so other letters are non-word for \w and \b.
	 */
	static boolean isWord(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
	}

	static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0x0B;
	}

	/** Builds the node tree from the expression text. */
	private static final class Compiler {
		private final String regex;
		int pos;
		int groups;

		Compiler(String regex) {
			this.regex = regex;
		}

		private IllegalArgumentException error(String message) {
			return new IllegalArgumentException(message + " at " + this.pos + " in " + this.regex);
		}

		private boolean more() {
			return this.pos < this.regex.length();
		}

		private char peek() {
			return this.regex.charAt(this.pos);
		}

		Node parseAlternation() {
			Vector choices = new Vector();
			choices.addElement(parseSequence());
			while (more() && peek() == '|') {
				this.pos++;
				choices.addElement(parseSequence());
			}
			if (choices.size() == 1) {
				return (Node) choices.elementAt(0);
			}
			Node[] array = new Node[choices.size()];
			choices.copyInto(array);
			return new Alternation(array);
		}

		private Node parseSequence() {
			Vector nodes = new Vector();
			// Stops before '|' and ')' without consuming them, leaving them to parseAlternation
			// and to the group case of parseAtom.
			while (more() && peek() != '|' && peek() != ')') {
				Node atom = parseAtom();
				nodes.addElement(parseQuantifier(atom));
			}
			Node[] array = new Node[nodes.size()];
			nodes.copyInto(array);
			return new Sequence(array);
		}

		private Node parseQuantifier(Node atom) {
			if (!more()) {
				return atom;
			}
			int min;
			int max;
			char c = peek();
			if (c == '*') {
				min = 0;
				max = Integer.MAX_VALUE;
				this.pos++;
			} else if (c == '+') {
				min = 1;
				max = Integer.MAX_VALUE;
				this.pos++;
			} else if (c == '?') {
				min = 0;
				max = 1;
				this.pos++;
			} else if (c == '{' && isCount()) {
				this.pos++;
				min = readNumber();
				max = min;
				if (peek() == ',') {
					this.pos++;
					max = peek() == '}' ? Integer.MAX_VALUE : readNumber();
				}
				this.pos++; // '}'
				// "{3,1}" is rejected; a count too large for an int makes readNumber throw
				// NumberFormatException, itself an IllegalArgumentException.
				if (max < min) {
					throw error("Bad repetition count");
				}
			} else {
				return atom;
			}
			boolean greedy = true;
			if (more() && peek() == '?') {
				greedy = false;
				this.pos++;
			}
			// Quantifiers stack by wrapping the Repeat again: "a{2}{3}" matches six a's.
			return parseQuantifier(new Repeat(atom, min, max, greedy));
		}

		/** Tells whether a '{' at pos starts {n}, {n,} or {n,m}. */
		private boolean isCount() {
			// Looks ahead without moving pos: one or more digits, optionally ',' and more digits,
			// then '}'; "{,3}" fails this and stays literal.
			int k = this.pos + 1;
			int digits = k;
			while (k < this.regex.length() && Character.isDigit(this.regex.charAt(k))) {
				k++;
			}
			if (k == digits || k >= this.regex.length()) {
				return false;
			}
			if (this.regex.charAt(k) == ',') {
				k++;
				while (k < this.regex.length() && Character.isDigit(this.regex.charAt(k))) {
					k++;
				}
			}
			return k < this.regex.length() && this.regex.charAt(k) == '}';
		}

		private int readNumber() {
			int start = this.pos;
			while (more() && Character.isDigit(peek())) {
				this.pos++;
			}
			return Integer.parseInt(this.regex.substring(start, this.pos));
		}

		private Node parseAtom() {
			char c = this.regex.charAt(this.pos++);
			switch (c) {
			case '(': {
				// The group number is taken before the body is parsed, so outer groups come first:
				// in "((a)b)" the outer is 1 and the inner 2. A (?:...) body is returned bare, so
				// no positions are kept for it.
				int index = -1;
				if (this.regex.startsWith("?:", this.pos)) {
					this.pos += 2;
				} else {
					index = ++this.groups;
				}
				Node body = parseAlternation();
				if (!more() || peek() != ')') {
					throw error("Missing )");
				}
				this.pos++;
				return index < 0 ? body : new Group(body, index);
			}
			case '[':
				return parseClass();
			case '.': {
				CharClass any = new CharClass();
				any.classes.append('.');
				return any;
			}
			case '^':
			case '$':
				return new Anchor(c);
			case '\\': {
				if (!more()) {
					throw error("Trailing \\");
				}
				char e = peek();
				// Outside brackets \b and \B are anchors; inside, readEscape turns \b into the
				// letter b.
				if (e == 'b' || e == 'B') {
					this.pos++;
					return new Anchor(e);
				}
				CharClass set = new CharClass();
				int single = readEscape(set);
				if (single >= 0) {
					set.addRange((char) single, (char) single);
				}
				return set;
			}
			// A quantifier can't start an atom, as in "*a" or "a|*"; one quantifier after another
			// is taken by parseQuantifier instead.
			case '*':
			case '+':
			case '?':
				throw error("Nothing to repeat");
			default: {
				CharClass one = new CharClass();
				one.addRange(c, c);
				return one;
			}
			}
		}

		/**
		 * A ']' straight after '[' or '[^' is a literal, so "[]a]" holds ']' and 'a'.
		 */
		private Node parseClass() {
			CharClass set = new CharClass();
			if (more() && peek() == '^') {
				set.negated = true;
				this.pos++;
			}
			boolean first = true;
			while (true) {
				if (!more()) {
					throw error("Missing ]");
				}
				char c = peek();
				if (c == ']' && !first) {
					this.pos++;
					return set;
				}
				first = false;
				char low;
				if (c == '\\') {
					this.pos++;
					int single = readEscape(set);
					// A predefined class went into set.classes and cannot start a range.
					if (single < 0) {
						continue;
					}
					low = (char) single;
				} else {
					this.pos++;
					low = c;
				}
				// a range low-high, unless the '-' is the last character of the class
				if (this.pos + 1 < this.regex.length() && peek() == '-' && this.regex.charAt(this.pos + 1) != ']') {
					this.pos++;
					char high = this.regex.charAt(this.pos++);
					if (high == '\\') {
						// A range end can't be a predefined class: "[a-\d]" is a Bad range.
						int single = readEscape(null);
						if (single < 0) {
							throw error("Bad range");
						}
						high = (char) single;
					}
					if (high < low) {
						throw error("Bad range");
					}
					set.addRange(low, high);
				} else {
					set.addRange(low, low);
				}
			}
		}

		/**
		 * Reads the escape after a '\'. A predefined class (\d ...) is added to set (when set is
		 * not null) and -1 is returned; otherwise the escaped character is returned.
		 */
		private int readEscape(CharClass set) {
			// Unknown escapes stand for the character itself, so \. is a literal dot.
			char e = this.regex.charAt(this.pos++);
			int value;
			switch (e) {
			case 'd':
			case 'D':
			case 'w':
			case 'W':
			case 's':
			case 'S':
				if (set == null) {
					return -1;
				}
				set.classes.append(e);
				return -1;
			case 't':
				value = '\t';
				break;
			case 'n':
				value = '\n';
				break;
			case 'r':
				value = '\r';
				break;
			case 'f':
				value = '\f';
				break;
			case 'u':
				value = readHex(4);
				break;
			case 'x':
				value = readHex(2);
				break;
			default:
				value = e;
			}
			return value;
		}

		/**
		 * Exactly digits characters are read as one base-16 number; too few left or a non-hex one
		 * gives Bad escape.
		 */
		private int readHex(int digits) {
			if (this.pos + digits > this.regex.length()) {
				throw error("Bad escape");
			}
			try {
				int value = Integer.parseInt(this.regex.substring(this.pos, this.pos + digits), 16);
				this.pos += digits;
				return value;
			} catch (NumberFormatException ex) {
				throw error("Bad escape");
			}
		}
	}
}
