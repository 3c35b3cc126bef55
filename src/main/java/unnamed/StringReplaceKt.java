/*
 * Case-aware string helpers: regionMatches picks the case-sensitive or case-insensitive
 * String.regionMatches overload, and replace rebuilds a string with every match replaced,
 * searching through TextSearchKt.indexOfString.
 */
package unnamed;

public abstract class StringReplaceKt extends StringBase
{
  public static final boolean regionMatches(String value, int start, String other, int startIndex, int count, boolean ignoreCase)
  {
    if (ignoreCase)
    {
      return value.regionMatches(ignoreCase, start, other, startIndex, count);
    }

    return value.regionMatches(start, other, startIndex, count);
  }

  // Replaces every occurrence of oldValue in value with newValue
  public static final String replace(String value, String oldValue, String newValue, boolean ignoreCase)
  {
    // With no first match, the input string itself is returned.
    int index = TextSearchKt.indexOfString(value, oldValue, 0, ignoreCase);

    if (index < 0)
    {
      return value;
    }

    int start = 0;

    int oldLength = oldValue.length();

    int limit = 1;

    // The step is at least 1, so the next search always starts past the current match, even when
    // oldValue is empty.
    int increment = MathUtils.max(oldLength, limit);

    // The builder starts sized for one replacement and grows as needed; a negative size can come
    // only from int overflow.
    int capacity = value.length() -
      oldLength +
      newValue.length();

    if (capacity < 0)
    {
      throw new OutOfMemoryError();
    }

    StringBuilder buffer = new StringBuilder(capacity);

    // "aXbX" with "X" to "YY" finds 1 and then 3, appends "a", "YY", "b", "YY", and stops when the
    // next search returns -1.
    do
    {
      buffer.append(value, start, index);

      buffer.append(newValue);

      start = index + oldLength;

      // A match at the end of the string ends the loop, since there is nothing left to search.
      if (index >= value.length())
      {
        break;
      }

      index = TextSearchKt.indexOfString(
        value,
        oldValue,
        index + increment,
        ignoreCase
      );
    }
    while (index > 0);

    buffer.append(value, start, value.length());

    return buffer.toString();
  }

  public static String replaceDefault(String value, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker)
  {
    // When bit 0x4 of mask is set, ignoreCase is replaced by false before delegating to replace.
    if ((mask & 0x4) != 0)
    {
      ignoreCase = false;
    }

    return replace(value, oldValue, newValue, ignoreCase);
  }
}
