/*
 * Palette of theme colours: most getters choose between two fixed ARGB colours by reading
 * ButtonDrawables.dark at each call, so a flag change shows on the next call, while the filters
 * are built once when the class loads. getColorFilters picks one of two 11-entry filter tables on
 * the same flag.
 */
package unnamed;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public abstract class ThemeColors {

	/**
	 * Multiplying by 0xFFFFFF keeps each channel and adding 0xFFFFFF then clamps every RGB channel
	 * to 255, so any pixel comes out white with its alpha kept.
	 */
	public static LightingColorFilter whiteFilter = new LightingColorFilter(0xFFFFFF, 0xFFFFFF);

	/**
	 * Each entry keeps the source colour and adds its own RGB value per channel, clamped at 255;
	 * both tables hold 11 entries, so an index valid for one is valid for the other.
	 */
	public static final LightingColorFilter[] lightFilters = new LightingColorFilter[] {
		new LightingColorFilter(0xFFFFFF, 0x739CFF),
		new LightingColorFilter(0xFFFFFF, 0x7E94E9),
		new LightingColorFilter(0xFFFFFF, 0x8A8CD2),
		new LightingColorFilter(0xFFFFFF, 0x9684BC),
		new LightingColorFilter(0xFFFFFF, 0xA17CA5),
		new LightingColorFilter(0xFFFFFF, 0xAD748F),
		new LightingColorFilter(0xFFFFFF, 0xB96C79),
		new LightingColorFilter(0xFFFFFF, 0xC46463),
		new LightingColorFilter(0xFFFFFF, 0xD05C4C),
		new LightingColorFilter(0xFFFFFF, 0xDB5436),
		new LightingColorFilter(0xFFFFFF, 0xE74C1F),
	};

	public static final LightingColorFilter[] darkFilters = new LightingColorFilter[] {
		new LightingColorFilter(0xFFFFFF, 0x1A8E6C),
		new LightingColorFilter(0xFFFFFF, 0x2C8272),
		new LightingColorFilter(0xFFFFFF, 0x3E7778),
		new LightingColorFilter(0xFFFFFF, 0x506C7E),
		new LightingColorFilter(0xFFFFFF, 0x626183),
		new LightingColorFilter(0xFFFFFF, 0x745589),
		new LightingColorFilter(0xFFFFFF, 0x854A8F),
		new LightingColorFilter(0xFFFFFF, 0x983F95),
		new LightingColorFilter(0xFFFFFF, 0xA9349A),
		new LightingColorFilter(0xFFFFFF, 0xBB28A0),
		new LightingColorFilter(0xFFFFFF, 0xCD1DA6),
	};

	/**
	 * Each output channel is an inverted copy of a different input channel: R from B, G from R, B
	 * from G, each as 221.85 - 0.87 times the value; 255 maps to 0 and 0 to about 222, while alpha
	 * is unchanged.
	 */
	public static final ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(new float[] {
			//	R		G		B		A		offset
			0.00f,	0.00f, 	-0.87f,	0.00f,	221.85f,	// R
			-0.87f,	0.00f,	0.00f,	0.00f,	221.85f,	// G
			0.00f,	-0.87f,	0.00f,	0.00f,  221.85f,	// B
			0.00f,	0.00f,	0.00f,  1.00f,  0.00f,		// A
	});

	public static LightingColorFilter[] getColorFilters() {
		if (ButtonDrawables.dark) {
			return darkFilters;
		} else {
			return lightFilters;
		}
	}

	/**
	 * Same in both themes and equal to the paneBackColor multiplier below.
	 */
	public static int getBackgroundColor() { return 0xFF494949; }

	public static int getTextColor() {
		if (ButtonDrawables.dark) return 0xFFC3159C;
		else return 0xFFE74C1F;
	}

	public static int getHintColor() {
		if (ButtonDrawables.dark) return 0xFF7F7F7F;
		else return 0xFF676767;
	}

	public static int getTrackColor() {
		if (ButtonDrawables.dark) return 0xFF007A57;
		else return 0xFF739CFF;
	}

	/**
	 * Returns the same pair as getStartColor.
	 */
	public static int getSelectionColor() {
		if (ButtonDrawables.dark) return 0xFF4E921F;
		else return 0xFF48E4A2;
	}

	public static int getRippleColor() {
		// Ripple, divider, shadow and highlight colours are translucent; their alpha byte stays
		// fixed while only the RGB part swaps with the theme.
		if (ButtonDrawables.dark) return 0x59000000;
		else return 0x59FFFFFF;
	}

	public static int getDividerColor() {
		if (ButtonDrawables.dark) return 0x55111111;
		else return 0x55EEEEEE;
	}

	public static int getShadowColor() {
		if (ButtonDrawables.dark) return 0x50DEDEDE;
		else return 0x50000000;
	}

	public static int getHighlightColor() {
		if (ButtonDrawables.dark) return 0x99111111;
		else return 0x99EEEEEE;
	}

	public static int getWhiteColor() {
		if (ButtonDrawables.dark) return 0xFFFFFFFF;
		else return 0xFF000000;
	}

	public static int getIconColor() {
		if (ButtonDrawables.dark) return 0xFF111111;
		else return 0xFFEEEEEE;
	}

	/** Filter for the pane background layer of grid rows. */
	public static final PorterDuffColorFilter paneBackColor = new PorterDuffColorFilter(0xFF494949, PorterDuff.Mode.MULTIPLY);

	/** Start marker and start-side waveform colour of the sample views. */
	public static int getStartColor() {
		if (ButtonDrawables.dark) return 0xFF4E921F;
		else return 0xFF48E4A2;
	}

	/** End marker and end-side waveform colour of the sample views. */
	public static int getEndColor() {
		if (ButtonDrawables.dark) return 0xFFB03A2E;
		else return 0xFFF38681;
	}

	public static int getWaveformColor() {
		if (ButtonDrawables.dark) return 0xFF2E6A8E;
		else return 0xFFC1E9FF;
	}

	public static int getSecondaryScaleColor() {
		if (ButtonDrawables.dark) return 0x40000000;
		else return 0x40FFFFFF;
	}

}
