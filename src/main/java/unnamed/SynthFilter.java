/*
 * Filters a float sample buffer in place with one of eight recursive filter models, chosen by
 * mode. process() runs one per-sample loop per model and recomputes filter coefficients only when
 * needed: on control ticks where updateCoefficients reports a change, on every sample while
 * per-sample modulation arrays are passed, or once after dirty is set. updateCoefficients folds
 * modulator voices and the envelope into cutoffValue, resonanceValue and appliedGain, and
 * computeCutoff and computeResonance add per-sample modulation on top. Coefficients and filter
 * memory live in fields, so consecutive blocks continue smoothly. initialize must run before
 * process; it builds the channel states, derives the sample-rate scale factors and resets the
 * memory. The table-based exp, ln and pow routines serve the gain and resonance curves.
 */
package unnamed;

/**
 * <b>SynthFilter</b> is a digital audio filter offering several filter models,
 * selected with {@link #setMode(int)}:
 * <ul>
 * <li>1: two-pole resonant low-pass</li>
 * <li>2: two-pole resonant high-pass</li>
 * <li>3: band-pass</li>
 * <li>4: notch</li>
 * <li>5: two cascaded resonant low-pass stages</li>
 * <li>6: two cascaded resonant high-pass stages</li>
 * <li>7: four-stage ladder low-pass</li>
 * <li>8: four-stage ladder, high-pass output</li>
 * </ul>
 * Cutoff, resonance and gain can be modulated per sample by voices routed through the
 * channel modes (1: cutoff, 2: resonance, 3: gain) and by an optional envelope.
 */

public class SynthFilter
{
	public static final double PI_NEXT = Math.nextUp(Math.PI);

	/**
	 * Multiplier that ln applies to inputs below SUBNORMAL_LIMIT so their exponent bits can be
	 * read; ln then adds -52*LN_2 to compensate.
	 */
	public static final double SCALE_UP = Double.longBitsToDouble(0x4330000000000000L);

	/**
	 * Extra factor that exp applies to the table result only when the integer part of the argument
	 * is below -705.
	 */
	public static final double TINY_SCALE = Double.longBitsToDouble(0x3C90000000000000L);

	/**
	 * Threshold below which ln rescales its argument by SCALE_UP before splitting it into exponent
	 * and mantissa.
	 */
	public static final double SUBNORMAL_LIMIT = Double.longBitsToDouble(0x0010000000000000L);

	public static final double LN_2 = StrictMath.log(2.0);

	/**
	 * Upper and lower argument bounds for exp: above EXP_MAX it returns positive infinity, below
	 * EXP_MIN it returns 0.
	 */
	public static final double EXP_MAX = Double.longBitsToDouble(0x40862E42FEFA39EFL);

	public static final double EXP_MIN = Double.longBitsToDouble(-4573606559926636463L);

	/**
	 * Indexed by the integer part of a non-negative exp argument.
	 */
	public static final double[] EXP_HI_TABLE = MathTables.expPosTable;

	/**
	 * Indexed by the negated integer part of a negative exp argument.
	 */
	public static final double[] EXP_LO_TABLE = MathTables.expNegTable;

	/**
	 * Indexed by the 1/1024 fraction plus 1024, so negative fractions from -1023 to 0 use the
	 * lower half and positive ones the upper half.
	 */
	public static final double[] EXP_FRAC_TABLE = MathTables.expFineTable;

	public static final double INV_LN2_SCALE = SCALE_UP / LN_2;

	public static final double LOG_LIMIT = SCALE_UP * 1023.0;

	public static final double TABLE_COUNT = Math.ceil((StrictMath.log(0.7357588823428847 + LN_2)
		- LN_2 - StrictMath.log(LN_2)) * INV_LN2_SCALE);

	/**
	 * In ln, A is indexed by the top 12 mantissa bits and added to the result; x times
	 * C[1074-exponent] times B[mantissa] minus 1 gives the small residual fed to the series.
	 */
	public static final double[] LOG_TABLE_A = MathTables.logValues;

	public static final double[] LOG_TABLE_B = MathTables.logInvValues;

	public static final double[] LOG_TABLE_C = MathTables.pow2Table;

	/**
	 * A control tick happens where (sample index & CONTROL_MASK) is 0; for a mask of the form
	 * 2^n-1 that is every 2^n samples, starting at index 0.
	 */
	public static final int CONTROL_MASK = SynthVoice2.MAX_INDEX;

	/**
	 * A and C are read at index omega*1303.7972, which is about fc*8192. B is read with the
	 * bandwidth expression in the band-pass and notch modes. D is read at fc*4096 or (0.5-fc)*4096
	 * in the two-pole modes.
	 */
	public static final float[] FLOAT_TABLE_A = MathTables.sinTable;

	public static final float[] FLOAT_TABLE_B = MathTables.sinhTable;

	public static final float[] FLOAT_TABLE_C = MathTables.cosTable;

	public static final float[] FLOAT_TABLE_D = MathTables.tanTable;

	/**
	 * Indexed by cutoff position times 10; entries are scaled by 13999 and offset by 1 to give Hz.
	 */
	public static final float[] FREQ_TABLE = MathTables2.freqCurve;

	/**
	 * Base of the gain modulation curve: each gain voice multiplies gain by TWO_POW_11 raised to
	 * (voice gain cubed times its sample).
	 */
	public static final float TWO_POW_11 = (float) StrictMath.pow(2.0, 11.0);

	/**
	 * damp=(SQRT2-sqrt(res)*SQRT2_ADJ)*k, so res 0 gives SQRT2*k and res 1 leaves 0.05*k, the
	 * least damped setting.
	 */
	public static final float SQRT2 = (float) StrictMath.sqrt(2.0);

	public static final float SQRT2_ADJ = SQRT2 - 0.05f;

	public static final float LN2_FLOAT = (float) StrictMath.log(2.0);

	/**
	 * Memory of the second stage in modes 5 and 6: the last two stage inputs (A, B) and outputs
	 * (C, D).
	 */
	public float stateA;

	public float stateB;

	public float stateC;

	public float stateD;

	/**
	 * Ladder coefficients for modes 7 and 8, kept so blocks without recalculation reuse the last
	 * values.
	 */
	public float ladderFeedback;

	public float ladderK;

	public float ladderP;

	/**
	 * Two-pole coefficients kept between blocks; used in the recurrence
	 * y=a0*x+a1*x1+a2*x2-b1*y1-b2*y2.
	 */
	public float a0;

	public float a1;

	public float a2;

	public float b1;

	public float b2;

	/**
	 * Modulator voices; channels holds one routing entry per voice at the same index.
	 */
	public SynthVoice2[] modulators;

	public ChannelState[] channels;

	/**
	 * When true, the first sample of the next process call recomputes coefficients even without a
	 * control-tick change. Setters and reset set it; process stores whether modulation arrays were
	 * passed.
	 */
	public boolean dirty;

	/**
	 * Assigned to a SynthVoice2 local in updateCoefficients; its buffer times 100 times its gain
	 * is added to the cutoff position.
	 */
	public Envelope envelope;

	/**
	 * 0.957/sampleRate converts Hz to the normalized fc of the two-pole modes; at 44100 Hz, 14000
	 * Hz gives about 0.304.
	 */
	public float gainScale;

	/**
	 * 2/sampleRate for the ladder modes; at 44100 Hz, 14000 Hz gives 0.63492, the ladder's fc
	 * ceiling.
	 */
	public float cutoffScale;

	/**
	 * Hz for the unmodulated cutoff position, used only by formatFrequency.
	 */
	public float baseCutoff=14000f;

	/**
	 * Cutoff in Hz after the latest control-rate update; the base that computeCutoff modulates.
	 */
	public float cutoffValue=14000f;

	/**
	 * Unmodulated resonance in 0..1 (index/100); resonanceValue holds the control-rate modulated
	 * value.
	 */
	public float resonance=0f;

	public float resonanceValue=0f;

	public int sampleRate;

	public int mode=1;

	/**
	 * Cutoff position 0..100 set by setCutoffIndex; updateCoefficients starts each update from it.
	 */
	public int cutoffIndex;

	public int resonanceIndex;

	public float gain=1f;

	public float invScale;

	/**
	 * Cutoff position for which cutoffValue was last computed; an unchanged position skips the
	 * table lookup.
	 */
	public float lastCutoff;
	
	/**
	 * Values computed on the last control tick, reused by computeCutoff and computeResonance on
	 * the samples in between.
	 */
	public float cachedCube = 0f, cachedResonance = 0f;
	
	/**
	 * Multiplies the cutoff in Hz in every mode before clamping, so gain voices sweep the cutoff
	 * frequency.
	 */
	public float appliedGain = 1f;

	/**
	 * Filter memory shared by all modes: the two-pole modes use U, V, Y and Z; the ladder modes
	 * use T, U, V, W and X. Switching modes therefore carries over values without clearing them.
	 */
	public float histW;

	public float histV;

	public float histU;

	public float histT;

	public float histZ;

	public float histY;

	public float histX;
	
	/**
	 * Splits value*1024 into an integer part and a 1/1024 fraction, reads e to each from tables
	 * and corrects the small remainder with a fourth-order Taylor polynomial. Example: value 1.5
	 * gives scaled 1536, whole 1, fraction 512 and rest 0, so the result is
	 * EXP_HI_TABLE[1]*EXP_FRAC_TABLE[1536].
	 */
	public static double exp(double value)
	{
		if (value >= 0.0)
		{
			if (value > EXP_MAX)
			{
				return Double.POSITIVE_INFINITY;
			}
			int scaled = (int) (1024.0 * value);
			int whole = scaled >> 10;
			int fraction = scaled - (whole << 10);
			double rest = value - whole - fraction * 0.0009765625;
			return EXP_HI_TABLE[whole] * (EXP_FRAC_TABLE[fraction + 1024]
				* (rest * (((rest * 0.041666666666666664 + 0.16666666666666666) * rest + 0.5) * rest + 1.0) + 1.0));
		}
		// NaN fails both comparisons and returns NaN; only values below EXP_MIN give 0.
		if (!(value >= EXP_MIN))
		{
			if (value < EXP_MIN)
			{
				return 0.0;
			}
			return Double.NaN;
		}
		// Negation makes the cast truncate toward zero. Example: -1.5 gives scaled -1536, whole
		// -1, fraction -512 (table index 512) and rest 0.
		int scaled = -(int) -(1024.0 * value);
		int whole = -(-scaled >> 10);
		int fraction = scaled - (whole << 10);
		double wholeValue = whole;
		double rest = value - wholeValue - fraction * 0.0009765625;
		double result = EXP_LO_TABLE[-whole] * (EXP_FRAC_TABLE[fraction + 1024]
			* (rest * (((rest * 0.041666666666666664 + 0.16666666666666666) * rest + 0.5) * rest + 1.0) + 1.0));
		if (wholeValue >= -705.0)
		{
			return result;
		}
		return result * TINY_SCALE;
	}

	/**
	 * Returns +infinity for +infinity, -infinity for 0, and NaN for negative or NaN input, since
	 * NaN fails both x>0 and x==0.
	 */
	public static double ln(double x)
	{
		double offset = 0.0;
		if (x > 0.0)
		{
			if (x == Double.POSITIVE_INFINITY)
			{
				return Double.POSITIVE_INFINITY;
			}
			if (x > 0.95)
			{
				if (x < 1.14)
				{
					// series expansion close to 1
					double term = (x - 1.0) / (x + 1.0);
					double squared = term * term;
					return term * (squared * ((((0.18181818181818182 * squared + 0.2222222222222222) * squared
						+ 0.2857142857142857) * squared + 0.4) * squared + 0.6666666666666666) + 2.0);
				}
			}
			else if (x < SUBNORMAL_LIMIT)
			{
				x *= SCALE_UP;
				offset = -52.0 * LN_2;
			}
			// The high 32 bits hold the sign, the 11-bit biased exponent and the top 20 mantissa
			// bits.
			int highBits = (int) (Double.doubleToRawLongBits(x) >> 32);
			int exponent = (highBits >> 20) - 1023;
			// Shifting out the sign and exponent, then keeping 12 bits, gives a mantissa index
			// from 0 to 4095.
			int mantissaBits = highBits << 12 >>> 20;
			double ratio = x * LOG_TABLE_C[-exponent + 1074] * LOG_TABLE_B[mantissaBits] - 1.0;
			// The result is exponent*ln2 plus the tabled log of the mantissa bucket plus r - r^2/2
			// + r^3/3 for the residual r.
			return offset + exponent * LN_2
				+ (LOG_TABLE_A[mantissaBits] + ratio * (1.0 - (0.5 - 0.3333333333333333 * ratio) * ratio));
		}
		if (x == 0.0)
		{
			return Double.NEGATIVE_INFINITY;
		}
		return Double.NaN;
	}

	/**
	 * y==0 returns 1 and y==1 returns x before any other check. Positive x, and NaN x, go through
	 * exp(ln(x)*y). Zero, negative and -infinity bases are decided by whether y is an odd integer.
	 */
	public static double pow(double x, double y)
	{
		if (y == 0.0)
		{
			return 1.0;
		}
		if (y != 1.0)
		{
			if (!(x <= 0.0))
			{
				return exp(ln(x) * y);
			}
			double absY = y <= 0.0 ? -y : y;
			double limit = SCALE_UP * 2.0;
			// 1: even integer or huge exponent, -1: odd integer, 0: not an integer
			int sign = 1;
			// Magnitudes at or above limit are treated as even integers. Smaller values are tested
			// through an int or a long cast to see whether y is whole and odd.
			if (!(absY >= limit))
			{
				if ((y <= 0.0 ? -y : y) <= 2.147483647E09)
				{
					int intY = (int) y;
					if (y == intY)
					{
						if ((intY & 1) != 0)
						{
							sign = -1;
						}
					}
					else
					{
						sign = 0;
					}
				}
				else
				{
					long longY = (long) y;
					if (y == longY)
					{
						if ((longY & 1L) != 0L)
						{
							sign = -1;
						}
					}
					else
					{
						// Only NaN reaches here as a non-whole value that is unequal to itself.
						if (y != y)
						{
							return Double.NaN;
						}
						sign = 0;
					}
				}
			}
			if (x != 0.0)
			{
				if (x == Double.NEGATIVE_INFINITY)
				{
					if (sign < 0)
					{
						if (y < 0.0)
						{
							return -0.0;
						}
						return Double.NEGATIVE_INFINITY;
					}
					if (y < 0.0)
					{
						return 0.0;
					}
					return Double.POSITIVE_INFINITY;
				}
				if (sign != 0)
				{
					// A negative finite base uses |x| and restores the sign for odd y, e.g.
					// pow(-2,3) = -1*exp(3*ln 2) = -8; non-integer y gives NaN.
					return sign * exp(ln(-x) * y);
				}
				return Double.NaN;
			}
			if (y < 0.0)
			{
				// For a zero base and negative y, 1/x keeps the zero's sign for odd y, giving
				// -infinity for -0.0.
				return sign < 0 ? 1.0 / x : Double.POSITIVE_INFINITY;
			}
			if (sign >= 0)
			{
				return 0.0;
			}
		}
		// Reached for y==1, or for a zero base with positive odd y, so the zero's sign is kept.
		return x;
	}
	
	public SynthFilter()
	{				
		// The rounded expression reduces to 100f, so the filter starts at the top cutoff position.
		lastCutoff = cutoffIndex = (int) MathTables2.round(14000f*100f/14000f);
		// Replaced when initialize calls setScale.
		invScale = 1f / Defaults.lookup(5, 0);
		resonanceIndex = (int) (resonance*100f);
	}

	public void setChannelMode(int channel, int mode)
	{
		// channels exists only after initialize received non-null modulations; before that this
		// throws NullPointerException.
		channels[channel].channelMode = mode;
	}

	/**
	 * On a control tick, sums each enabled voice's sample times its gain onto modAmt, capping at 1
	 * after each addition, and caches the cube. Stereo samples are first mapped from -1..1 to
	 * 0..1. Every sample adds |mods[pos]*cube|*13999 Hz to cutoffValue and caps at 14000. Example:
	 * a sum of 0.5 gives a cube of 0.125, and mods -0.8 adds 0.1*13999, about 1400 Hz. paths must
	 * be at least as long as voices.
	 */
	public final float computeCutoff(boolean mustCompute, int filterSamplePos,
		SynthVoice2[] voices, ChannelState[] paths, float[] mods, float modAmt)
	{
		float newCutoff=cutoffValue;
		float magnitude=cachedCube;
		float sample;

		if(mustCompute)
		{
			for(int i=0, l=voices.length;i<l; ++i)
			{
				if(!paths[i].channelEnabled) continue;
				SynthVoice2 v=voices[i];

				sample=v.stereo ? v.buffer[filterSamplePos]*0.5f+0.5f : v.buffer[filterSamplePos];
				sample*=v.gain;

				modAmt+=sample;
				if(modAmt>1f) modAmt=1f;
			}

			cachedCube=magnitude=modAmt*modAmt*modAmt;
		}

		sample=mods[filterSamplePos]*magnitude;
		if(sample<0f) sample=-sample;

		newCutoff+=sample*13999f;

		return (newCutoff>14000f ? 14000f : newCutoff);
	}

	/**
	 * Sums enabled voices as computeCutoff does but caches the sum itself, not its cube. Resonance
	 * is reduced by modAmtScale*modAmt, then mods^2*modAmt is added for positive mods or
	 * subtracted otherwise, clamped to 0..1. Example: resonanceValue 0.6, modAmt 0.5 and scale 0.5
	 * give 0.45; mods 0.4 gives 0.53 and -0.4 gives 0.37.
	 */
	public final float computeResonance(boolean mustCompute, int filterSamplePos,
		SynthVoice2[] voices, ChannelState[] paths, float[] mods, float modAmt, float modAmtScale)
	{
		if(mustCompute)
		{
			float sample;
			for(int i=0, l=voices.length;i<l;++i)
			{
				if(!paths[i].channelEnabled) continue;				
				SynthVoice2 v=voices[i];		
				
				sample=v.stereo ? v.buffer[filterSamplePos]*0.5f+0.5f : v.buffer[filterSamplePos];
				sample*=v.gain;

				modAmt+=sample;
				if(modAmt>1f) modAmt=1f;					
			}

			cachedResonance=modAmt;
		}
		else modAmt=cachedResonance;

		float containedValue=resonanceValue*(1f-modAmtScale*modAmt);
		float modMag=mods[filterSamplePos]*mods[filterSamplePos]*modAmt;		
		
		if(mods[filterSamplePos]>0f) return (containedValue+modMag>1f?1f:containedValue+modMag);

		return (containedValue-modMag<0f?0f:containedValue-modMag);
	}

	/**
	 * Starts from the unmodulated position, resonance and gain, so modulation never accumulates
	 * across ticks. Returns true when any of cutoffValue, resonanceValue or appliedGain changed,
	 * which triggers a coefficient update in process.
	 */
	public boolean updateCoefficients(int position, SynthVoice2[] voices, ChannelState[] states)
	{
		boolean updated=false;
		float newCutoff=cutoffIndex;
		float newResonance=resonance;
		float newGain=gain;

		if(voices!=null)
		{
			for(int i=0, l=voices.length;i<l;++i)
			{	
				SynthVoice2 v=voices[i];
				float modAmt=v.gain;				
				// A voice with gain 0 has no effect on any target, so it is skipped before its
				// routing is read.
				if(modAmt==0f) continue;

				float sample;								
				// Modes other than 1, 2 and 3, including the cleared value -1, fall through the
				// switch and the voice is ignored; channelEnabled is not checked here.
				switch(states[i].channelMode)
				{
					case 1: // cutoff
						sample=v.stereo ? v.buffer[position]*0.5f+0.5f : v.buffer[position];
						// Scales the swing by the distance to the top: position 60, sample 0.5 and
						// gain 1 add 20 and reach 80.
						newCutoff+=(100f-cutoffIndex)*sample*modAmt;
						if(newCutoff>100f) newCutoff=100f;
						else if(newCutoff<0f) newCutoff=0f;

						break;
					case 2: // resonance
						sample=v.stereo ? v.buffer[position]*0.5f+0.5f : v.buffer[position];
						sample*=modAmt;

						newResonance+=sample;
						if(newResonance>1f) newResonance=1f;
						else if(newResonance<0f) newResonance=0f;

						break;
					case 3: // gain
						// Cubing the voice gain gives a gentle response at low settings; gain 1
						// and sample 0.5 multiply gain by 2048^0.5, about 45.25, and sample -1
						// divides it by 2048.
						sample=modAmt*modAmt*modAmt;
						sample*=v.buffer[position];

						newGain*=(float) pow(TWO_POW_11, sample);
						break;					
				}				
			}
		}

		if(envelope!=null)
		{
			SynthVoice2 env=envelope;
			newCutoff+=env.buffer[position]*100f*env.gain;
			if(newCutoff>100f) newCutoff=100f;
			else if(newCutoff<0f) newCutoff=0f;
		}

		if(newCutoff!=lastCutoff)
		{
			updated=true;
			// Position 0..100 maps to table entries 0..1000, and then to 1..14000 Hz when the
			// table spans 0..1.
			cutoffValue=1f+FREQ_TABLE[(int)(newCutoff*10f)]*13999f;
			lastCutoff=newCutoff;
		}

		if(newResonance!=resonanceValue)
		{
			updated=true;
			resonanceValue=newResonance;
		}

		if(newGain!=appliedGain)
		{
			updated=true;
			appliedGain=newGain;
		}

		return updated;
	}

	public String formatFrequency(float value)
	{
		// Example: baseCutoff 14000, value 0.5 and invScale 1 give "7000Hz"; the result is clamped
		// to 1..14000 and truncated.
		float frequency=baseCutoff*(value*invScale);

		if(frequency < 1f) frequency=1f;
		else if(frequency > 14000f) frequency=14000f;

		return String.valueOf((int)(frequency))+"Hz" ;
	}

	public void initialize(ResampledAudioSource src, SynthVoice2[] modulations,
		float scale)
	{
		// A null modulations array keeps any earlier modulators and channels; otherwise both are
		// replaced together so their indices stay aligned.
		if(modulations!=null)
		{
			modulators=modulations;

			int l=modulations.length;
			channels=new ChannelState[l];
			for(int i=0;i<l;++i) channels[i]=new ChannelState();
		}

		setScale(scale);

		sampleRate=src.getSampleRateIn();
		gainScale=1f/sampleRate*0.957f;
		cutoffScale=1f/((float) sampleRate*0.5f);

		// Runs last so the cleared memory and the dirty flag apply to the first block at the new
		// sample rate.
		reset();
	}

	public float frequencyAt(int index)
	{
		// Index 0..100 selects every tenth table entry; updateCoefficients reads the entries in
		// between for fractional positions.
		return 1f+(FREQ_TABLE[index * 10]*13999f);
	}

	public void process(float[] buffer, float[] cutoffMod, float[] resonanceMod,
		float modAmt, int filterSampleCount)
	{
		final SynthVoice2[] mods=modulators;
		final ChannelState[] paths=channels;

		// recalc forces a recompute on the first sample after a setter or reset. After one
		// recompute it becomes hasMod, so it stays true only while modulation arrays are passed.
		boolean recalc=dirty;
		boolean hasCutoffMod=(cutoffMod!=null);
		boolean hasResonanceMod=(resonanceMod!=null);
		boolean hasMod=(hasCutoffMod || hasResonanceMod);

		final int CUTOFF_CALC_MASK=CONTROL_MASK;
		// History values are flushed to zero when tiny and clamped to +-1.5; the output is soft-clipped.
		switch(mode)
		{			
			case 1:
			{
				float scaler=gainScale;
				float a0=this.a0;
				float a1=this.a1;
				float a2=this.a2;
				float b1=this.b1;
				float b2=this.b2;
				float in1=histU;
				float in2=histV;
				float out1=histY;
				float out2=histZ;
				int i=0;
				while(i<filterSampleCount)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					// Because && binds before ||, updateCoefficients runs only on control ticks
					// but runs there even when hasMod or recalc is already true. That keeps
					// cutoffValue, resonanceValue and appliedGain current.
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float scaled=cutoff*appliedGain;
						// appliedGain scales the cutoff in Hz before the 80..14000 Hz clamp.
						float freq=scaled<80f ? 80f : scaled>14000f ? 14000f : scaled;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.5f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;

						float fc=freq*scaler;
						if(fc>0.45f) fc=0.45f;
						float k;
						// Below fc 0.1 the table is replaced by 1/(pi*fc); otherwise the index
						// falls from 1638 at fc 0.1 to 205 at fc 0.45.
						if(fc<0.1f) k=1f/(fc*3.1415927f);
						else k=FLOAT_TABLE_D[(int)((0.5f-fc)*4096f+0.5f)];
						float k2=k*k;
						float damp=(SQRT2-(float) pow(res, 0.5)*SQRT2_ADJ)*k;
						// Low-pass coefficients with a0=a2=1/(1+damp+k^2) and a1=2*a0. With k=1
						// and res 0: damp 1.4142, a0 0.2929, a1 0.5858, b2 0.1716, b1 0.
						a2=1f/(damp+1f+k2);
						a1=a2*2f;
						b2=(1f-damp+k2)*a2;
						b1=(1f-k2)*a1;
						recalc=hasMod;
						a0=a2;
					}

					// y(n)=a0*x(n)+a1*x(n-1)+a2*x(n-2)-b1*y(n-1)-b2*y(n-2)
					float sample=buffer[i];
					// The output uses the raw sample and history; the flush and clamp steps after
					// it only affect what is stored for the next sample.
					float out=a0*sample+a1*in1+in2*a2-b1*out1-out2*b2;
					// Values below 1e-08 are flushed to zero so decaying history does not linger
					// at tiny magnitudes; stored values are limited to ±1.5.
					if((sample<=0f ? -sample : sample)<1e-08) sample=0f;
					else if(sample<-1.5f) sample=-1.5f;
					else if(sample>1.5f) sample=1.5f;
					if((in1<=0f ? -in1 : in1)<1e-08) in2=0f;
					else if(in1<-1.5f) in2=-1.5f;
					else if(in1>1.5f) in2=1.5f;
					else in2=in1;
					float outClamped=(out<=0f ? -out : out)<1e-08 ? 0f : out<-1.5f ? -1.5f : out>1.5f ? 1.5f : out;
					if((out1<=0f ? -out1 : out1)<1e-08) out2=0f;
					else if(out1<-1.5f) out2=-1.5f;
					else if(out1>1.5f) out2=1.5f;
					else out2=out1;
					// Soft clip 1.1x-0.2x^3 meets the fixed ±0.984375 exactly at |x|=1.25
					// (1.375-0.390625), and NaN outputs become 0.
					buffer[i]=out<=-1.25f ? -0.984375f
						: out>=1.25f ? 0.984375f : out!=out ? 0f : out*1.1f-out*0.2f*out*out;
					// The clamped output is stored as history while the soft-clipped value goes to
					// the buffer.
					out1=outClamped;
					i++;
					in1=sample;
				}

				// Written back so the next block continues with the same coefficients and memory.
				this.a0=a0;
				this.a1=a1;
				this.a2=a2;
				this.b1=b1;
				this.b2=b2;
				histU=in1;
				histV=in2;
				histY=out1;
				histZ=out2;
				break;
			}
				
			case 2:
			{
				float scaler=gainScale;
				float a0=this.a0;
				float a1=this.a1;
				float a2=this.a2;
				float b1=this.b1;
				float b2=this.b2;
				float in1=histU;
				float in2=histV;
				float out1=histY;
				float out2=histZ;
				for(int i=0;i<filterSampleCount;i++)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float scaled=cutoff*appliedGain;
						float freq=scaled<80f ? 80f : scaled>14000f ? 14000f : scaled;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.5f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;

						float fc=freq*scaler;
						if(fc>0.45f) fc=0.45f;
						else if(fc<0.0001f) fc=0.0001f;
						float k;
						// Below fc 0.05, k is approximated by pi*fc; otherwise it is read from the
						// table at fc*4096, rising with fc, the reverse of the low-pass lookup.
						if(fc<0.05f) k=fc*3.1415927f;
						else k=FLOAT_TABLE_D[(int)(fc*4096f+0.5f)];
						float k2=k*k;
						float damp=(SQRT2-(float) pow(res, 0.5)*SQRT2_ADJ)*k;
						// High-pass coefficients: a0=a2=1/(1+damp+k^2), a1=-2*a0, b1=2*a0*(k^2-1).
						a0=1f/(damp+1f+k2);
						a1=a0*-2f;
						b2=(1f-damp+k2)*a0;
						b1=a0*2f*(k2-1f);
						a2=a0;
						recalc=hasMod;
					}

					float sample=buffer[i];
					float out=a0*sample+a1*in1+in2*a2-b1*out1-out2*b2;
					if((sample<=0f ? -sample : sample)<1e-08) sample=0f;
					else if(sample<-1.5f) sample=-1.5f;
					else if(sample>1.5f) sample=1.5f;
					if((in1<=0f ? -in1 : in1)<1e-08) in2=0f;
					else if(in1<-1.5f) in2=-1.5f;
					else if(in1>1.5f) in2=1.5f;
					else in2=in1;
					float outClamped=(out<=0f ? -out : out)<1e-08 ? 0f : out<-1.5f ? -1.5f : out>1.5f ? 1.5f : out;
					if((out1<=0f ? -out1 : out1)<1e-08) out2=0f;
					else if(out1<-1.5f) out2=-1.5f;
					else if(out1>1.5f) out2=1.5f;
					else out2=out1;
					buffer[i]=out<=-1.25f ? -0.984375f
						: out>=1.25f ? 0.984375f : out!=out ? 0f : out*1.1f-out*0.2f*out*out;
					out1=outClamped;
					in1=sample;
				}

				this.a0=a0;
				this.a1=a1;
				this.a2=a2;
				this.b1=b1;
				this.b2=b2;
				histU=in1;
				histV=in2;
				histY=out1;
				histZ=out2;
				break;
			}
				
			case 3:
			{
				float scaler=gainScale;
				float a0=this.a0;
				float a1=this.a1;
				float a2=this.a2;
				float b1=this.b1;
				float b2=this.b2;
				float in1=histU;
				float in2=histV;
				float out1=histY;
				float out2=histZ;
				int i=0;
				while(i<filterSampleCount)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					// Captured before updateCoefficients can change resonanceValue; this sample's
					// output boost uses the earlier value.
					float baseResonance=resonanceValue;
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float scaled=cutoff*appliedGain;
						float freq=scaled<80f ? 80f : scaled>14000f ? 14000f : scaled;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.5f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;

						float fc=freq*scaler;
						if(fc>0.42f) fc=0.42f;
						// Bandwidth falls from pi at resonance 0 to 0.1 at resonance 1, narrowing
						// the band as resonance rises.
						float bandwidth=3.1415927f-(float) pow(res, 0.5)*3.0415928f;
						float omega=fc*6.2831855f;
						// omega*1303.7972 is about fc*8192, so fc capped at 0.42 reaches index
						// 3441.
						int index=(int)(omega*1303.7972f+0.5f);
						float cs=FLOAT_TABLE_C[index];
						// Moved only after the C entry is read, so sn comes from entry 1 instead
						// of entry 0 when the cutoff rounds to index 0; sn is a divisor on the
						// next line.
						if(index==0) index=1;
						float sn=FLOAT_TABLE_A[index];
						float alpha=sn*FLOAT_TABLE_B[(int)(LN2_FLOAT*bandwidth*omega/(sn*2f)*1303.7972f+0.5f)];
						float norm=1f/(alpha+1f);
						b2=(1f-alpha)*norm;
						b1=cs*-2f*norm;
						recalc=hasMod;
						// Band-pass form: a0=alpha*norm, a1=0, a2=-alpha*norm, with
						// norm=1/(1+alpha) shared by b1 and b2.
						a2=-alpha*norm;
						a0=alpha*norm;
						a1=norm*0f;
					}

					float sample=buffer[i];
					float out=a0*sample+a1*in1+in2*a2-b1*out1-out2*b2;
					// Output gain 1+0.8*resonance, e.g. 1.8 at full resonance, compensates the
					// narrowing band; the stored out stays unboosted.
					float boosted=(baseResonance*0.8f+1f)*out;
					if((sample<=0f ? -sample : sample)<1e-08) sample=0f;
					else if(sample<-1.5f) sample=-1.5f;
					else if(sample>1.5f) sample=1.5f;
					// in1 is clamped in place and then shifted into in2 at the end of the loop.
					if((in1<=0f ? -in1 : in1)<1e-08) in1=0f;
					else if(in1<-1.5f) in1=-1.5f;
					else if(in1>1.5f) in1=1.5f;
					if((out<=0f ? -out : out)<1e-08) out=0f;
					else if(out<-1.5f) out=-1.5f;
					else if(out>1.5f) out=1.5f;
					if((out1<=0f ? -out1 : out1)<1e-08) out2=0f;
					else if(out1<-1.5f) out2=-1.5f;
					else if(out1>1.5f) out2=1.5f;
					else out2=out1;
					buffer[i]=boosted<=-1.25f ? -0.984375f
						: boosted>=1.25f ? 0.984375f : boosted!=boosted ? 0f : boosted*1.1f-boosted*0.2f*boosted*boosted;
					out1=out;
					i++;
					in2=in1;
					in1=sample;
				}

				this.a0=a0;
				this.a1=a1;
				this.a2=a2;
				this.b1=b1;
				this.b2=b2;
				histU=in1;
				histV=in2;
				histY=out1;
				histZ=out2;
				break;
			}
				
			case 4:
			{
				float scaler=gainScale;
				float a0=this.a0;
				float a1=this.a1;
				float a2=this.a2;
				float b1=this.b1;
				float b2=this.b2;
				float in1=histU;
				float in2=histV;
				float out1=histY;
				float out2=histZ;
				for(int i=0;i<filterSampleCount;i++)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float scaled=cutoff*appliedGain;
						float freq=scaled<80f ? 80f : scaled>14000f ? 14000f : scaled;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.5f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;

						float fc=freq*scaler;
						if(fc>0.42f) fc=0.42f;
						float bandwidth=3.1415927f-(float) pow(res, 0.5)*3.0415928f;
						float omega=fc*6.2831855f;
						int index=(int)(omega*1303.7972f+0.5f);
						float cs=FLOAT_TABLE_C[index];
						if(index==0) index=1;
						float sn=FLOAT_TABLE_A[index];
						float alpha=sn*FLOAT_TABLE_B[(int)(LN2_FLOAT*bandwidth*omega/(sn*2f)*1303.7972f+0.5f)];
						float norm=1f/(alpha+1f);
						// Notch form: a0=a2=norm and a1=b1=-2*cos*norm, so the zero pair sits on
						// the cutoff frequency.
						a0=norm*1f;
						b2=(1f-alpha)*norm;
						a1=cs*-2f*norm;
						b1=a1;
						recalc=hasMod;
						a2=a0;
					}

					float sample=buffer[i];
					float out=a0*sample+a1*in1+in2*a2-b1*out1-out2*b2;
					if((sample<=0f ? -sample : sample)<1e-08) sample=0f;
					else if(sample<-1.5f) sample=-1.5f;
					else if(sample>1.5f) sample=1.5f;
					if((in1<=0f ? -in1 : in1)<1e-08) in1=0f;
					else if(in1<-1.5f) in1=-1.5f;
					else if(in1>1.5f) in1=1.5f;
					float outClamped=(out<=0f ? -out : out)<1e-08 ? 0f : out<-1.5f ? -1.5f : out>1.5f ? 1.5f : out;
					if((out1<=0f ? -out1 : out1)<1e-08) out1=0f;
					else if(out1<-1.5f) out1=-1.5f;
					else if(out1>1.5f) out1=1.5f;
					buffer[i]=out<=-1.25f ? -0.984375f
						: out>=1.25f ? 0.984375f : out!=out ? 0f : out*1.1f-out*0.2f*out*out;
					// Shifted after out1 was clamped in place, so out2 receives the clamped
					// previous output.
					out2=out1;
					out1=outClamped;
					in2=in1;
					in1=sample;
				}

				this.a0=a0;
				this.a1=a1;
				this.a2=a2;
				this.b1=b1;
				this.b2=b2;
				histU=in1;
				histV=in2;
				histY=out1;
				histZ=out2;
				break;
			}
				
			case 5:
			{
				float scaler=gainScale;
				float a0=this.a0;
				float a1=this.a1;
				float a2=this.a2;
				float b1=this.b1;
				float b2=this.b2;
				float in1=histU;
				float in2=histV;
				float out1=histY;
				float out2=histZ;
				float stageIn1=stateA;
				float stageIn2=stateB;
				float stageOut1=stateC;
				float stageOut2=stateD;
				for(int i=0;i<filterSampleCount;i++)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float freq=cutoff*appliedGain;
						if(freq<80f) freq=80f;
						else if(freq>14000f) freq=14000f;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.5f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;
						// Both cascaded stages use resonance scaled by 0.8, since two resonant
						// peaks stack.
						float scaledRes=res*0.8f;

						float fc=freq*scaler;
						if(fc>0.45f) fc=0.45f;
						float k;
						if(fc<0.1f) k=1f/(fc*3.1415927f);
						else k=FLOAT_TABLE_D[(int)((0.5f-fc)*4096f+0.5f)];
						float k2=k*k;
						float damp=(SQRT2-(float) pow(scaledRes, 0.5)*SQRT2_ADJ)*k;
						a0=1f/(damp+1f+k2);
						a1=a0*2f;
						b2=(1f-damp+k2)*a0;
						b1=(1f-k2)*a1;
						recalc=hasMod;
						a2=a0;
					}

					float sample=buffer[i];
					// mid is the first stage's output and feeds the second stage, which uses the
					// same coefficients but its own memory.
					float mid=a0*sample+a1*in1+in2*a2-b1*out1-b2*out2;
					// Saved before stageIn1 is overwritten with the clamped mid, so stageIn2
					// receives the old first input.
					float prevStageIn=stageIn1;
					float out=a0*mid+a1*prevStageIn+a2*stageIn2-b1*stageOut1-b2*stageOut2;
					if((sample<=0f ? -sample : sample)<1e-08) sample=0f;
					else if(sample<-1.5f) sample=-1.5f;
					else if(sample>1.5f) sample=1.5f;
					if((in1<=0f ? -in1 : in1)<1e-08) in1=0f;
					else if(in1<-1.5f) in1=-1.5f;
					else if(in1>1.5f) in1=1.5f;
					float midClamped=(mid<=0f ? -mid : mid)<1e-08 ? 0f : mid<-1.5f ? -1.5f : mid>1.5f ? 1.5f : mid;
					if((out1<=0f ? -out1 : out1)<1e-08) out1=0f;
					else if(out1<-1.5f) out1=-1.5f;
					else if(out1>1.5f) out1=1.5f;
					if((mid<=0f ? -mid : mid)<1e-08) stageIn1=0f;
					else if(mid<-1.5f) stageIn1=-1.5f;
					else if(mid>1.5f) stageIn1=1.5f;
					else stageIn1=mid;
					if((prevStageIn<=0f ? -prevStageIn : prevStageIn)<1e-08) stageIn2=0f;
					else if(prevStageIn<-1.5f) stageIn2=-1.5f;
					else if(prevStageIn>1.5f) stageIn2=1.5f;
					else stageIn2=prevStageIn;
					float outClamped=(out<=0f ? -out : out)<1e-08 ? 0f : out<-1.5f ? -1.5f : out>1.5f ? 1.5f : out;
					if((stageOut1<=0f ? -stageOut1 : stageOut1)<1e-08) stageOut2=0f;
					else if(stageOut1<-1.5f) stageOut2=-1.5f;
					else if(stageOut1>1.5f) stageOut2=1.5f;
					else stageOut2=stageOut1;
					buffer[i]=out<=-1.25f ? -0.984375f
						: out>=1.25f ? 0.984375f : out!=out ? 0f : out*1.1f-out*0.2f*out*out;
					stageOut1=outClamped;
					in2=in1;
					out2=out1;
					in1=sample;
					out1=midClamped;
				}

				this.a0=a0;
				this.a1=a1;
				this.a2=a2;
				this.b1=b1;
				this.b2=b2;
				histU=in1;
				histV=in2;
				histY=out1;
				histZ=out2;
				stateA=stageIn1;
				stateB=stageIn2;
				stateC=stageOut1;
				stateD=stageOut2;
				break;
			}
				
			case 6:
			{
				float scaler=gainScale;
				float a0=this.a0;
				float a1=this.a1;
				float a2=this.a2;
				float b1=this.b1;
				float b2=this.b2;
				float in1=histU;
				float in2=histV;
				float out1=histY;
				float out2=histZ;
				float stageIn1=stateA;
				float stageIn2=stateB;
				float stageOut1=stateC;
				float stageOut2=stateD;
				for(int i=0;i<filterSampleCount;i++)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float freq=cutoff*appliedGain;
						if(freq<80f) freq=80f;
						else if(freq>14000f) freq=14000f;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.5f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;
						float scaledRes=res*0.8f;

						float fc=freq*scaler;
						if(fc>0.45f) fc=0.45f;
						else if(fc<0.0001f) fc=0.0001f;
						float k;
						if(fc<0.05f) k=fc*3.1415927f;
						else k=FLOAT_TABLE_D[(int)(fc*4096f+0.5f)];
						float k2=k*k;
						float damp=(SQRT2-(float) pow(scaledRes, 0.5)*SQRT2_ADJ)*k;
						a0=1f/(damp+1f+k2);
						b2=(1f-damp+k2)*a0;
						recalc=hasMod;
						a1=a0*-2f;
						b1=a0*2f*(k2-1f);
						a2=a0;
					}

					float sample=buffer[i];
					// Held because out1 is overwritten with mid before out2 takes the previous
					// value.
					float prevOut=out1;
					float mid=a0*sample+a1*in1+in2*a2-b1*prevOut-b2*out2;
					float out=a0*mid+a1*stageIn1+stageIn2*a2-b1*stageOut1-stageOut2*b2;
					if((sample<=0f ? -sample : sample)<1e-08) sample=0f;
					else if(sample<-1.5f) sample=-1.5f;
					else if(sample>1.5f) sample=1.5f;
					if((in1<=0f ? -in1 : in1)<1e-08) in1=0f;
					else if(in1<-1.5f) in1=-1.5f;
					else if(in1>1.5f) in1=1.5f;
					if((mid<=0f ? -mid : mid)<1e-08) out1=0f;
					else if(mid<-1.5f) out1=-1.5f;
					else if(mid>1.5f) out1=1.5f;
					else out1=mid;
					if((prevOut<=0f ? -prevOut : prevOut)<1e-08) out2=0f;
					else if(prevOut<-1.5f) out2=-1.5f;
					else if(prevOut>1.5f) out2=1.5f;
					else out2=prevOut;
					if((mid<=0f ? -mid : mid)<1e-08) mid=0f;
					else if(mid<-1.5f) mid=-1.5f;
					else if(mid>1.5f) mid=1.5f;
					if((stageIn1<=0f ? -stageIn1 : stageIn1)<1e-08) stageIn2=0f;
					else if(stageIn1<-1.5f) stageIn2=-1.5f;
					else if(stageIn1>1.5f) stageIn2=1.5f;
					else stageIn2=stageIn1;
					float outClamped=(out<=0f ? -out : out)<1e-08 ? 0f : out<-1.5f ? -1.5f : out>1.5f ? 1.5f : out;
					if((stageOut1<=0f ? -stageOut1 : stageOut1)<1e-08) stageOut1=0f;
					else if(stageOut1<-1.5f) stageOut1=-1.5f;
					else if(stageOut1>1.5f) stageOut1=1.5f;
					buffer[i]=out<=-1.25f ? -0.984375f
						: out>=1.25f ? 0.984375f : out!=out ? 0f : out*1.1f-out*0.2f*out*out;
					stageOut2=stageOut1;
					stageOut1=outClamped;
					in2=in1;
					in1=sample;
					stageIn1=mid;
				}

				this.a0=a0;
				this.a1=a1;
				this.a2=a2;
				this.b1=b1;
				this.b2=b2;
				histU=in1;
				histV=in2;
				histY=out1;
				histZ=out2;
				stateA=stageIn1;
				stateB=stageIn2;
				stateC=stageOut1;
				stateD=stageOut2;
				break;
			}
				
			case 7:
			{
				float scaler=cutoffScale;
				int rate=sampleRate;
				// The ladder reads cutoffScale (2/sampleRate) and its own state, not the two-pole
				// coefficients.
				float feedback=ladderFeedback;
				float k=ladderK;
				float p=ladderP;
				float s0=histT;
				float s1=histU;
				float s2=histV;
				float s3=histW;
				float s4=histX;
				int i=0;
				while(i<filterSampleCount)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					float baseResonance=resonanceValue;
					float resDepth=0.89f;
					// Drive follows resonanceValue as it was before this sample's update; below a
					// 22050 Hz sample rate the depth drops from 0.89 to 0.84.
					float drive=baseResonance*(rate<22050 ? 0.84f : 0.89f);
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float scaled=cutoff*appliedGain;
						float freq=scaled<20f ? 20f : scaled>14000f ? 14000f : scaled;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.25f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;
						if(rate<22050) resDepth=0.84f;
						float fq=res*resDepth;

						float fc=freq*scaler;
						// The cap equals 14000 Hz at a 44100 Hz sample rate.
						if(fc>0.63492066f) fc=0.63492066f;
						float inv=1f-fc;
						// Example fc 0.5: inv 0.5, k 0.7, p 0.4, feedback 1.475*fq, since
						// 0.25*(0.5+1.4)+1 = 1.475.
						k=fc+fc*0.8f*inv;
						feedback=fq*(inv*0.5f*(1f-inv+inv*5.6f*inv)+1f);
						p=k+k-1f;
						recalc=hasMod;
					}

					// The input minus the fed-back last stage drives four cascaded one-pole
					// stages; each stage combines its new and previous inputs with k and subtracts
					// p times its own previous output.
					float x0=buffer[i]-feedback*s4;
					float x1=(s0+x0)*k-s1*p;
					float x2=(s1+x1)*k-s2*p;
					float x3=(s2+x2)*k-s3*p;
					float x4=(s3+x3)*k-s4*p;
					// Cubic saturation x-x^3/6 on the last stage bounds the feedback loop at high
					// resonance.
					float shaped=x4-x4*x4*x4*0.166667f;
					if((x0<=0f ? -x0 : x0)<1e-08) x0=0f;
					if((x1<=0f ? -x1 : x1)<1e-08) x1=0f;
					if((x2<=0f ? -x2 : x2)<1e-08) x2=0f;
					if((x3<=0f ? -x3 : x3)<1e-08) x3=0f;
					if((shaped<=0f ? -shaped : shaped)<1e-08) s4=0f;
					else s4=shaped;
					// Output gain 1+4*drive makes up for the level loss as resonance rises.
					float out=shaped*(drive*4f+1f);
					buffer[i]=out<=-1.25f ? -0.984375f
						: out>=1.25f ? 0.984375f : out!=out ? 0f : out*1.1f-out*0.2f*out*out;
					i++;
					// States shift only after all stages used the previous values.
					s3=x3;
					s2=x2;
					s1=x1;
					s0=x0;
				}

				ladderFeedback=feedback;
				ladderK=k;
				ladderP=p;
				histT=s0;
				histU=s1;
				histV=s2;
				histW=s3;
				histX=s4;
				break;
			}
				
			case 8:
			{
				float scaler=cutoffScale;
				int rate=sampleRate;
				float feedback=ladderFeedback;
				float k=ladderK;
				float p=ladderP;
				float s0=histT;
				float s1=histU;
				float s2=histV;
				float s3=histW;
				float s4=histX;
				int i=0;
				while(i<filterSampleCount)
				{
					boolean controlTick=(i&CUTOFF_CALC_MASK)==0;
					float baseResonance=resonanceValue;
					float resDepth=0.92f;
					float drive=baseResonance*(rate<22050 ? 0.84f : 0.92f);
					if(controlTick&&updateCoefficients(i,mods,paths)||hasMod||recalc)
					{
						float cutoff=hasCutoffMod ? computeCutoff(controlTick,i,mods,paths,cutoffMod,modAmt) : cutoffValue;
						float freq=cutoff*appliedGain;
						// Unlike mode 7, the lower frequency clamp here is 80 Hz.
						if(freq<80f) freq=80f;
						else if(freq>14000f) freq=14000f;
						float res=hasResonanceMod ? computeResonance(controlTick,i,mods,paths,resonanceMod,modAmt,0.25f) : resonanceValue;
						if(res<0f) res=0f;
						else if(res>1f) res=1f;
						if(rate<22050) resDepth=0.84f;
						float fq=res*resDepth;

						float fc=freq*scaler;
						if(fc>0.63492066f) fc=0.63492066f;
						float inv=1f-fc;
						k=fc+fc*0.8f*inv;
						feedback=fq*(inv*0.5f*(1f-inv+inv*5.6f*inv)+1f);
						p=k+k-1f;
						recalc=hasMod;
					}

					float x0=buffer[i]-feedback*s4;
					float x1=(x0+s0)*k-s1*p;
					float x2=(x1+s1)*k-s2*p;
					float x3=(s2+x2)*k-s3*p;
					float x4=(s3+x3)*k-s4*p;
					// The cubic term grows with drive: drive 0 gives x-x^3/6 and drive 1 gives
					// x-x^3/2.
					float shaped=x4-x4*x4*x4*(0.333333f*drive+0.166667f);
					if((x0<=0f ? -x0 : x0)<1e-08) s0=0f;
					else s0=x0;
					if((x1<=0f ? -x1 : x1)<1e-08) s1=0f;
					else s1=x1;
					if((x2<=0f ? -x2 : x2)<1e-08) x2=0f;
					if((x3<=0f ? -x3 : x3)<1e-08) x3=0f;
					s4=(shaped<=0f ? -shaped : shaped)<1e-08 ? 0f : shaped;
					// input minus the low-pass response gives the high-pass output
					float out=(x0-shaped)*(drive*2f+1f);
					float clipped;
					if(out<=-1.25f) clipped=-0.984375f;
					else if(out>=1.25f) clipped=0.984375f;
					else if(out!=out) clipped=0f;
					else clipped=out*1.1f-out*0.2f*out*out;
					// After the soft clip, the value is also hard-limited to ±1 before it is
					// stored.
					if(clipped>1f) clipped=1f;
					else if(clipped<-1f) clipped=-1f;
					buffer[i]=clipped;
					i++;
					s3=x3;
					s2=x2;
				}

				ladderFeedback=feedback;
				ladderK=k;
				ladderP=p;
				histT=s0;
				histU=s1;
				histV=s2;
				histW=s3;
				histX=s4;
				break;
			}
				
			default:
				break;
		}

		// Stays true after a block that had modulation arrays, so the next block recomputes on its
		// first sample.
		dirty=recalc;
	}

	public void reset()
	{
		// Coefficients are left as they are; the dirty flag makes the next process recompute them
		// before the first sample.
		dirty=true;
		
		histZ=0f;
		histY=0f;
		histX=0f;
		histW=0f;
		histV=0f;
		histU=0f;
		histT=0f;
		stateD=stateC=stateB=stateA=0f;		
	}

	public final void setScale(float scale)
	{
		// A scale of 0 gives an infinite invScale under float division.
		invScale=1f/scale;
	}

	public void setMode(int m)
	{
		// Filter memory is not cleared, so state from the previous mode's shared fields carries
		// into the new one.
		mode=m;
		dirty=true;
	}

	public void setGain(float g)
	{
		// gain is the base that updateCoefficients modulates; appliedGain is set too so the change
		// takes effect before the next control tick.
		gain=appliedGain=g*invScale;
		
		dirty=true;
	}

	public void setCutoffIndex(int index)
	{
		// An unchanged index does nothing and leaves dirty as it is.
		if(index!=cutoffIndex)
		{
			// lastCutoff is updated too, so the next control tick without modulation sees no
			// change and skips its own table lookup.
			lastCutoff=cutoffIndex=index;
			cutoffValue=baseCutoff=frequencyAt(index);

			dirty=true;
		}
	}

	public void setResonanceIndex(int index)
	{
		if(index!=resonanceIndex)
		{
			// Example: index 45 gives 0.45 for both the base and the current resonance.
			resonanceValue=resonance=(resonanceIndex=index)/100f;

			dirty=true;
		}
	}

	public void clearChannelMode(int index)
	{
		// -1 matches no routing case in updateCoefficients, so the voice stops affecting the
		// filter.
		channels[index].channelMode=-1;
	}

	public void disableChannel(int index)
	{
		// Only computeCutoff and computeResonance skip disabled channels; updateCoefficients still
		// routes the voice by its mode.
		channels[index].channelEnabled=false;
	}

	/**
	 * Per-voice routing. A new entry has mode -1 and is disabled, so a voice has no effect until
	 * it is configured.
	 */
	public static class ChannelState
	{
		public int channelMode=-1;

		public boolean channelEnabled=false;
	}
}
