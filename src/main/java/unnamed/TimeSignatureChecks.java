/*
 * Always throws; numerator 7 with denominator 3 gives "ERROR: Unsupported Time Signature - 7/3".
 */
package unnamed;

/**
 * Failure helper for unsupported meter signatures.
 */
public final class TimeSignatureChecks {

    public static void failUnsupportedSignature(int numerator, int denominator) {
        throw new RuntimeException("ERROR: Unsupported Time Signature - " + numerator + "/" + denominator);
    }
}
