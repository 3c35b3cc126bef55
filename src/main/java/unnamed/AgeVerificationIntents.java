/*
 * Holds one shared Intent aimed at the age-verification BIND action in package
 * com.android.vending.
 */
package unnamed;

import android.content.Intent;

public abstract class AgeVerificationIntents
{

    public static final Intent ageVerificationIntent = new Intent("com.google.android.finsky.ageverification.BIND").setPackage("com.android.vending");

}
