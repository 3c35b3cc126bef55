/*
 * Holds state shared across the app as public static fields: flags, Dialog references, message
 * strings, int codes, a PeriodicTimer and a SparseArrayCompat of pending values, with getters for
 * two flags. Every field is static and non-final, so all callers share and may replace one copy.
 */
package unnamed;

import android.app.Dialog;

public abstract class BaseActivity2 extends NullBaseSpec {

    public static boolean flagG = false;

    public static boolean flagH = false;

    public static SparseArrayCompat pendingValues = new SparseArrayCompat();

    public static Dialog dialogJ = null;

    public static String messageK = null;

    public static int codeL = 0;

    public static PeriodicTimer managerM = null;

    public static Dialog dialogN = null;

    public static String messageO = null;

    public static String messageP = null;

    public static boolean flagQ = false;

    public static Dialog dialogR = null;

    public static boolean flagS = false;

    public static String messageT = null;

    public static Dialog dialogU = null;

    public static String messageV = null;

    public static Dialog dialogW = null;

    /**
     * codeX and codeB0 start at -1 while codeL starts at 0, so 0 does not mean unset for all
     * three.
     */
    public static int codeX = -1;

    public static Dialog dialogY = null;

    public static String messageZ = null;

    public static Dialog dialogA0 = null;

    public static int codeB0 = -1;

    public static boolean isFlagH() {
        return flagH;
    }

    public static boolean isFlagG() {
        return flagG;
    }
}
