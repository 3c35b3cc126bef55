/*
 * Reads a length-prefixed byte block from a BitReader2 and shows it as UTF-8 text.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class ParcelBytes {
  public byte[] data;

  public ParcelBytes(BitReader2 bitReader) {
    int len = bitReader.readInt();
    // A length of 0 leaves data null, so toString gives an empty string.
    if (len == 0) {
      return;
    }
    data = new byte[len];
    bitReader.readBytes(data, data.length);
  }

  @Override // java.lang.Object
  public String toString() {
    if (data == null) {
      return "";
    }
    try {
      return new String(data, "UTF-8");
    } catch (UnsupportedEncodingException unused) {
      return new String("");
    }
  }
}
