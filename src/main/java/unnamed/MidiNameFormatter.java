/*
 * Builds display names for tracks, virtual tracks and patterns from zero-based indices, shown
 * one-based and padded to two digits.
 */
package unnamed;

public abstract class MidiNameFormatter {
   public static String trackName(int index) {
      return "T" + twoDigitNumber(index);
   }

   public static String trackRange(int count) {
      // A count of 8 gives "T01-T08".
      return trackName(0) + "-" + trackName(count - 1);
   }

   public static String twoDigitNumber(int index) {
      // Index 0 gives "01", 8 gives "09" and 9 gives "10". Only one zero is ever added, so index
      // 99 gives "100".
      return (index < 9 ? "0" : "") + String.valueOf(index + 1);
   }

   public static String percussionTrackRange(int count) {
      return trackRange(count) + " : GM Percussion";
   }

   public static String percussionVirtualTrackName(int index) {
      return virtualTrackName(index) + " : GM Percussion";
   }

   /**
    * Banks 0 to 3 map to A to D; any other bank returns null.
    */
   public static String bankLetter(int bank) {
      if (bank != 0) {
         if (bank != 1) {
            if (bank != 2) {
               if (bank != 3) {
                  return null;
               }
               return "D";
            }
            return "C";
         }
         return "B";
      }
      return "A";
   }

   public static String patternName(int pattern, int bankSize) {
      if (bankSize > 0) {
         // Pattern 21 with bankSize 16 gives bank 1 ("B") and 21 % 16 = 5 ("06"), so "B-06".
         return bankLetter(pattern / bankSize) + "-" + twoDigitNumber(pattern % bankSize);
      }
      // A bankSize of zero or less is logged and yields null, before any division by zero can
      // happen.
      ErrorLog.log("ERROR: Invalid Pattern Bank Size : ", bankSize, "!");
      return null;
   }

   public static String virtualTrackName(int index) {
      return "VT" + twoDigitNumber(index);
   }
}
