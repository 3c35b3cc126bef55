/*
 * Substring search over CharSequence: indexOfString uses String.indexOf when it can, and otherwise
 * indexOfAny walks the candidate start positions and tests each one with a region comparison.
 */
package unnamed;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.CharsKt;

public abstract class TextSearchKt extends StringReplaceKt {
	public static final int lastIndex(CharSequence text) {
		// Returns -1 for empty text.
		return text.length() - 1;
	}

	public static final int indexOfString(CharSequence text, String string, int startIndex, boolean ignoreCase) {
		// Only a case-sensitive search in a real String uses String.indexOf; every other case
		// searches forward to text.length() through indexOfAny, because mask 16 forces last to
		// false.
		return (ignoreCase || !(text instanceof String)) ? indexOfWithDefaults$default(text, string, startIndex, text.length(), ignoreCase, false, 16, null) : ((String) text).indexOf(string, startIndex);
	}

	public static final int indexOfAny(CharSequence text, CharSequence chars, int startIndex, int endIndex, boolean ignoreCase, boolean last) {
		IntProgression indices;
		if (!last) {
			// The forward range is clamped to start at 0 and runs inclusively up to text.length(),
			// so an empty pattern can still match at the end.
			indices = new IntRange(MathUtils.max(startIndex, 0), MathUtils.min(endIndex, text.length()));
		} else {
			indices = MathUtils.newSpan(MathUtils.min(startIndex, lastIndex(text)), MathUtils.max(endIndex, 0));
		}
		if ((text instanceof String) && (chars instanceof String)) {
			int index = indices.getFirst();
			int end = indices.getLast();
			int step = indices.getStep();
			// Returns -1 for an empty progression: a positive step with first past last, or a
			// negative step with first before last.
			if (((step <= 0 || index > end) && (step >= 0 || end > index))) {
				return -1;
			}
			// Example: text abc and chars bc searched forward from 0 give range 0..3; index 0
			// fails and index 1 matches, so 1 is returned.
			while (!StringReplaceKt.regionMatches((String) chars, 0, (String) text, index, ((String) chars).length(), ignoreCase)) {
				if (index == end) {
					return -1;
				}
				index += step;
			}
			return index;
		}
		// Inputs that are not both Strings go through the same loop, with regionMatchesChars
		// comparing char by char.
		int index = indices.getFirst();
		int end = indices.getLast();
		int step = indices.getStep();
		if (((step <= 0 || index > end) && (step >= 0 || end > index))) {
			return -1;
		}
		while (!regionMatchesChars(chars, 0, text, index, chars.length(), ignoreCase)) {
			if (index == end) {
				return -1;
			}
			index += step;
		}
		return index;
	}

	public static int indexOfWithDefaults$default(CharSequence text, CharSequence other, int startIndex, int endIndex, boolean ignoreCase, boolean last, int mask, Object marker) {
		return indexOfAny(text, other, startIndex, endIndex, ignoreCase, (mask & 16) != 0 ? false : last);
	}

	public static final boolean regionMatchesChars(CharSequence text, int thisOffset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
		// A negative offset or a region that would run past either sequence is a non-match, not an
		// exception.
		if (otherOffset < 0 || thisOffset < 0 || thisOffset > text.length() - length || otherOffset > other.length() - length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (!CharsKt.equals(text.charAt(thisOffset + i), other.charAt(otherOffset + i), ignoreCase)) {
				return false;
			}
		}
		return true;
	}
}
