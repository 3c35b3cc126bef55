/*
 * Enhancer whose filter is set to high-pass over a 1200 to 9000 range, with a drive base of 30.
 * Its first control sets the filter's cutoff index directly.
 */
package com.jalvilix.audio.efx.enhancer;

public class Exciter extends AbstractEnhancer {

	public int highPassValue = -128;

	public Exciter() {
		super(30.0f, 1200.0f, 9000.0f);

		super.displayName = "Exciter";
		super.firstLabel = "Tune:HP";
		super.firstShortLabel = "Tune:HP";

		// high-pass
		super.filter.setFilterType(2);
		highPassValue = (int) ((super.filter.getCutoffIndex() - 50.0f) * 2.500f);
	}

	@Override
	public void resetFirst() {
		highPassValue = -128;
	}
	
	@Override
	public int getFirstIndex() {
		return highPassValue;
	}

	@Override
	public void setFirstValue(int p_value) {
		if (p_value == highPassValue) {
			return; // nothing changed
		}
		highPassValue = p_value;
		
		// [0-100]
		super.filter.setCutoffIndex(p_value);
	}
}
