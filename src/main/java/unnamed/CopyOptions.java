/*
 * An immutable set of five flags, fixed at construction.
 */
package unnamed;

/**
 * The five part flags of the pattern copy options dialog (checkboxes A to E), kept with the copy
 * source until it is pasted.
 */
public class CopyOptions {
    /**
     * All flags are final, so a different choice needs a new object.
     */
    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;
    public final boolean flagD;
    public final boolean flagE;

    public CopyOptions(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE) {
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.flagE = flagE;
    }
}
