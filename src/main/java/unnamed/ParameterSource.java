/*
 * Supplies a value range and a scaling function over it.
 */
package unnamed;

public interface ParameterSource {
    int getMaxValue();

    int getMinValue();

    float scale(float f, int i, boolean z);
}
