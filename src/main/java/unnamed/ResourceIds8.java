/*
 * Holds three mutable static int resource IDs for other code to read.
 */
package unnamed;

public abstract class ResourceIds8 {
   public static int primaryId = 2131166544;
   public static int secondaryId = 2131166991;
   public static int tertiaryId = 2131167458;
}
