/*
 * Time signature that stores the denominator as a power-of-two exponent, along with MIDI clocks
 * per click and 32nd notes per quarter. getDenominator rebuilds the denominator from the exponent.
 */
package unnamed;

public class TimeSignature {
    public static final TimeSignature DEFAULT = new TimeSignature(4, 4);
    /**
     * Denominator as a base-2 exponent: 2 means 4 and 3 means 8.
     */
    public int denominatorExponent;
    public int numerator;
    public int clocksPerClick;
    public int thirtySecondsPerQuarter;

    public TimeSignature(int numerator, int denominator) {
        this(numerator, denominator, 24, 8);
    }

    public TimeSignature(int numerator, int denominator, int clocksPerClick, int thirtySecondsPerQuarter) {
        this.numerator = numerator;
        setDenominatorExponent(denominator);
        this.clocksPerClick = clocksPerClick;
        this.thirtySecondsPerQuarter = thirtySecondsPerQuarter;
    }

    /**
     * All fields stay 0, so getDenominator returns 2^0 = 1 until the exponent is set.
     */
    public TimeSignature() {
    }

    public int getDenominator() {
        return (int) Math.pow(2.0d, this.denominatorExponent);
    }

    /**
     * Halves until the value is 2 or less, counting from 1. Thus 4 gives 2, 8 gives 3, 1 and 2
     * both give 1 (denominator 2), and 6 goes 3 then 1, giving 3 (denominator 8).
     */
    public void setDenominatorExponent(int value) {
        int exp = 1;
        while (value > 2) {
            value = (int) (value / 2);
            exp++;
        }
        this.denominatorExponent = exp;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("Time Signature : ").append(this.numerator).append('/').append(getDenominator()).append(" - ").append(this.thirtySecondsPerQuarter).append(" 32nd per 4th - ").append(this.clocksPerClick).append(" Clocks per Metronome Click").toString();
    }
}
