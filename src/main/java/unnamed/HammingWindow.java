/*
 * Hamming weight 0.54 − 0.46·cos(2πi/(length−1)); i=0 gives 0.08, and the midpoint gives 1.
 */
package unnamed;

public class HammingWindow extends WindowFunction {
	@Override
	public float value(int length, int i) {
		return 0.540f - 0.460f*(float)WindowFunction.cosine(6.2831855f*i/(length - 1));
	}
	
	@Override
	public String toString() {
		return "Hamming Window";
	}
}
