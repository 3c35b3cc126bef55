/*
 * Provides table-driven exp, log and pow approximations. Each instance also holds gain and level
 * state for one voice. reset installs the modulator and slot arrays and the primary modulator.
 * setGainLevel, setLevel and setBend set the base values. computeGain then combines its table and
 * slot arguments, plus primaryModulator when enabled, for one sample index. It reports whether the
 * target gain or the level changed, and keeps logGain only when logMode is set.
 */
package unnamed;

/**
 * Center on light-weight fast math functions
 */
public abstract class ProcessingMath {
	
	public static final double piNext = Math.nextUp(Math.PI);	// 3.1415926535897936
	public static final double twoPow52 = Double.longBitsToDouble(4841369599423283200L);
	public static final double expUnderflow = Double.longBitsToDouble(4363988038922010624L);	// 2^-54
	public static final double minNormal = Double.longBitsToDouble(4503599627370496L);
	public static final double logTwo = StrictMath.log(2.0);
	public static final double expMax = Double.longBitsToDouble(4649454530587146735L);
	public static final double expMin = Double.longBitsToDouble(-4573606559926636463L);
	public static final double[] expTableHi = MathTables.expPosTable;
	public static final double[] expTableLo = MathTables.expNegTable;
	public static final double[] expTableMid = MathTables.expFineTable;
	public static final double invLogScale = twoPow52 / logTwo;
	public static final double expRange = twoPow52 * 1023.0;
	public static final double gammaCeil = Math.ceil(invLogScale * (StrictMath.log(0.7357588823428847 + logTwo) - logTwo - StrictMath.log(logTwo)));
	public static final double[] logTableA = MathTables.logTableA;
	public static final double[] logTableB = MathTables.logInvValues;
	public static final double[] logTableC = MathTables.pow2Table;
	public static final double powBase = Defaults.powBaseDefault;
	public static final float maxGain = Defaults.maxGainDefault;
	public static final float invMaxGain = 1.0F / maxGain;
	public static final float dbScale = (float)(1.0 / logTwo);
	public static final double bendBase = StrictMath.pow(1.32, 1.0 / 12.0);
	public static final float velocityScale = (float)StrictMath.pow(2, 11.0);	// 2048.0F
	/**
	 * Upper multiplier for computeGain case 3, whose step count reaches at most 126.
	 */
	public static final float minGain = (float)StrictMath.pow(powBase, 126);
	/**
	 * upperLimit and lowerLimit are the clamp bounds for the target gain in computeGain case 2.
	 */
	public static final float upperLimit = Defaults.minGainDefault * 4;
	public static final float lowerLimit = maxGain / 4;
	
	public final int voiceCount;
	public final boolean logMode;
	
	public float gain;
	public float targetGain;
	public float targetLevel;
	public float level;
	public float levelSquared;
	public float targetPitch;
	public float logGain;
	public Slot[] sources;
	public SynthVoice2[] modulators;
	public Oscillator primaryModulator;
	public boolean updated;
	public boolean useOwnModulator;
	public int voiceIndex;
	public float bendFactor;
	
	public ProcessingMath(boolean log) {
		this(log, 0);
	}
	
	public ProcessingMath(boolean log, int count) {
		gain = 1.0F;
		targetGain = 1.0F;
		targetLevel = 0.0F;
		targetPitch = 0.0F;
		useOwnModulator = false;
		logGain = 0.0F;
		voiceIndex = 0;
		bendFactor = 1.0F;
		voiceCount = count;
		logMode = log;
	}
	
	/**
	 * Splits the input into k whole units, f steps of 1/1024 and a remainder a below 1/1024. The
	 * result is the product of table entries at k and f+1024 and a fourth-order Taylor polynomial
	 * for e^a. For example, 2.5 gives expInt 2560, k = 2, f = 512 and a = 0.
	 */
	public static double expFast(double input) {
		if(input >= 0) {
			if(input > expMax) {
				return Double.POSITIVE_INFINITY;
			}
			int expInt = (int)(1024.0 * input);
			int k = expInt >> 10;
			int f = expInt - (k << 10);
			double a = input - k - f * 0.0009765625;
			double pow;
			pow = expTableHi[k] * (expTableMid[f + 1024] * (1.0 + a * (1.0 + a * (0.5 + a * (1.0 / 6 + a * (1.0 / 24))))));
			return pow;
		} else if(input >= expMin) {
			// Casting a negative value to int rounds toward zero, which acts as ceil. Worked trace
			// for -1.3: expInt = -1331, k = -1, f = -307 (index 717) and a is about -0.000195, so
			// f stays in -1023..0.
			int expInt = 0 - (int)(0 - (1024.0 * input));	// ceil()
			int k = 0 - ((0 - expInt) >> 10);	// ceil()
			int f = expInt - (k << 10);
			double a = input - k - f * 0.0009765625;
			double pow;
			pow = expTableLo[0 - k] * (expTableMid[f + 1024] * (1.0 + a * (1.0 + a * (0.5 + a * (1.0 / 6 + a * (1.0 / 24))))));
			if(k >= -705) {
				return pow;
			}
			pow *= expUnderflow;
			return pow;
		} else if(input < expMin) {
			return 0.0;
		} else {
			return Double.NaN;
		}
	}
	
	/**
	 * @param input > 0.0
	 */
	public static double logFast(double input) {
		if(!(input > 0.0)) {
			if(input == 0.0) {
				return Double.NEGATIVE_INFINITY;
			} else {
				return Double.NaN;
			}
		} else if(input == Double.POSITIVE_INFINITY) {
			return Double.POSITIVE_INFINITY;
		} else {
			double offset = 0.0;
			// Inside (0.95, 1.14) it uses the series 2·atanh(U) with U = (x-1)/(x+1), truncated at
			// U^11. For example, x = 1 gives U = 0 and result 0.
			if(input > 0.95) {
				if(input < 1.14) {
					double U = (input - 1.0) / (input + 1.0);
					double Usqr = U * U;
					double pow;
					pow = U * (2 + Usqr * ((2.0 / 3) + Usqr * (0.4 + Usqr * ((1.0 / 3.5) + Usqr * ((2.0 / 9) + Usqr * (2.0 / 11))))));
					return pow;
				}
			} else if(input < minNormal) {
				// scale subnormal values into the normal range
				input *= twoPow52;
				offset = -52.0 * logTwo;
			}
			// Reads the high word of the double: the exponent field minus 1023 gives exp, and bits
			// << 12 >>> 20 takes the top 12 mantissa bits as index 0..4095. For 3.0 this gives exp
			// 1 and index 2048. The result is offset + exp·ln2 + logTableA[index] + U - U²/2 +
			// U³/3.
			int bits = (int)(Double.doubleToRawLongBits(input) >> 32);
			int exp = (bits >> 20) - 1023;
			int index = bits << 12 >>> 20;
			double U = input * logTableC[-exp + 1074] * logTableB[index] - 1.0;
			double pow = logTableA[index] + U * (1.0 - U * (0.5 - U * (1.0 / 3)));
			return offset + exp * logTwo + pow;
		}
	}
	
	/**
	 * An exponent of 0 gives 1 for any input and an exponent of 1 returns the input unchanged. A
	 * positive input uses exp(log(x)·y). A non-positive input is handled through the exponent's
	 * parity, and a NaN input yields NaN through logFast.
	 */
	public static double powFast(double input, double exponent) {
		if(exponent == 0.0) {
			return 1.0;
		}
		if(exponent != 1.0) {
			if(!(input <= 0.0)) {
				return expFast(logFast(input) * exponent);
			}
			// 1: even integer, -1: odd integer, 0: not an integer
			int parity = 1;
			// Exponents whose magnitude is at least twice twoPow52 keep parity 1. A fractional
			// value such as 2.5 gets parity 0. A NaN exponent reaches the long branch and returns
			// NaN.
			if(!(StrictMath.abs(exponent) >= twoPow52 * 2.0)) {
				if(StrictMath.abs(exponent) <= Integer.MAX_VALUE) {
					final int intExponent = (int)exponent;
					if(exponent == intExponent) {
						if((intExponent & 1) != 0) {
							// odd
							parity = -1;
						}
					} else {
						parity = 0;
					}
				} else {
					final long longExponent = (long)exponent;
					if(exponent == longExponent) {
						if((longExponent & 1L) != 0L) {
							// odd
							parity = -1;
						}
					} else {
						if(exponent != exponent) {
							// NaN
							return Double.NaN;
						}
						parity = 0;
					}
				}
			}
			// Both zeros compare equal here. For an odd negative exponent, 1/input yields
			// -Infinity for -0.0 and +Infinity for +0.0. For an odd positive exponent, returning
			// input keeps the zero's sign.
			if(input == 0.0) {
				if(exponent < 0) {
					if(parity < 0) {
						// -1 / 0 = -Infinity
						return 1 / input;
					}
					// 1 / 0 = Infinity
					return Double.POSITIVE_INFINITY;
				}
				if(parity >= 0) {
					return 0.0;
				}
				return input;
			} else if(input == Double.NEGATIVE_INFINITY) {
				if(parity < 0) {
					if(exponent < 0) {
						// -1 / -Infinity = -0
						return -0.0;
					}
					return Double.NEGATIVE_INFINITY;
				}
				if(exponent < 0) {
					return 0.0;
				}
				return Double.POSITIVE_INFINITY;
			} else if(parity != 0) {
				// Worked example: powFast(-2, 3) has parity -1 and returns -exp(3·ln2), about -8.
				return parity * expFast(logFast(-input) * exponent);
			} else {
				// negative input with a fractional exponent
				return Double.NaN;
			}
		}
		return input;
	}
	
	/**
	 * Starts the level from targetLevel and the gain from the base gain. It then applies each
	 * table with nonzero gain according to its slot's index: case 1 adds to the level, clamped to
	 * 0..1; case 2 adds an exponential gain change clamped between lowerLimit and upperLimit; case
	 * 3 adds a stepped gain change capped at minGain times the base gain. Other indexes contribute
	 * nothing. sources1 must be at least as long as tables.
	 */
	public final boolean computeGain(final int indexSample, final SynthVoice2[] tables, final Slot[] sources1) {
		float _targetLevel = targetLevel;
		final float _gain = gain;
		float _targetGain = _gain;
		for(int i = 0, length = tables.length; i < length; i++) {
			if(tables[i].gain != 0) {
				switch(sources1[i].index) {
				case 1:
					// A stereo table maps its sample from -1..1 to 0..1, so -1 becomes 0 and 0
					// becomes 0.5.
					_targetLevel += ((tables[i].stereo ? tables[i].buffer[indexSample] * 0.5F + 0.5F : tables[i].buffer[indexSample]) * tables[i].gain);
					if(_targetLevel > 1.0F) {
						_targetLevel = 1.0F; // overflow
					} else if(_targetLevel < 0.0F) {
						_targetLevel = 0.0F; // underflow
					}
					break;
				case 2: {
					// The exponent is gain cubed times the sample. For example, gain 0.5 and
					// sample 1 give 0.125, so the factor is 2048^0.125, about 2.59. Each source
					// adds (factor - 1)·baseGain, so two sources that each double the gain give
					// 3x, not 4x.
					final float exponent = tables[i].gain * tables[i].gain * tables[i].gain * (tables[i] instanceof Oscillator && ((Oscillator)tables[i]).secondaryMode ? tables[i].buffer[indexSample] * 0.5F + 0.5F : tables[i].buffer[indexSample]);
					_targetGain += (float)powFast(velocityScale, exponent) * _gain - _gain;
					if(_targetGain < lowerLimit) {
						_targetGain = lowerLimit;
					} else if(_targetGain > upperLimit) {
						_targetGain = upperLimit;
					}
					break;
				}
				case 3: {
					// The step count is rounded by adding 0.5 before the int cast. For example,
					// gain 1 and sample 0.25 give 31.5 + 0.5, which is 32 steps.
					final int steps = (int)(tables[i].gain * (tables[i].stereo ? tables[i].buffer[indexSample] * 0.5F + 0.5F : tables[i].buffer[indexSample]) * 126.0F + 0.5F);
					_targetGain += (float)powFast(powBase, steps) * _gain - _gain;
					final float maxTargetGain = minGain * _gain;
					if(_targetGain > maxTargetGain) {
						_targetGain = maxTargetGain;
					}
					break;
				}
				}
			}
		}
		// The primary modulator is applied as a multiplier after all additive contributions.
		if(useOwnModulator) {
			final float g = primaryModulator.gain * primaryModulator.buffer[indexSample];
			final float secondaryGain = (float)powFast(powBase, g);
			_targetGain *= secondaryGain;
		}
		final boolean _updated;
		// logGain is recomputed only when the target gain changes and logMode is set. levelSquared
		// is cached with each new level, and the method returns true if either the gain or the
		// level changed.
		if(_targetGain != targetGain) {
			targetGain = _targetGain;
			if(logMode) {
				logGain = dbScale * (float)logFast(_targetGain * invMaxGain);
			}
			_updated = true;
		} else _updated = false;
		if(_targetLevel != level) {
			level = _targetLevel;
			levelSquared = _targetLevel * _targetLevel;
			return true;
		} else {
			return _updated;
		}
	}
	
	/**
	 * Does not store the result. It returns voiceIndex + 1, or voiceCount once that would exceed
	 * 4; for example, index 4 with voiceCount 0 returns 0.
	 */
	public int nextVoiceIndex() {
		final int nextVoiceIndex = voiceIndex + 1;
		final int returnVoiceIndex;
		if(nextVoiceIndex > 4) {
			returnVoiceIndex = voiceCount;
		} else {
			returnVoiceIndex = nextVoiceIndex;
		}
		return returnVoiceIndex;
	}
	
	public void reset(ResampledAudioSource source, SynthVoice2[] list, Slot[] sources1, Oscillator primaryModulator) {
		modulators = list;
		sources = sources1;
		this.primaryModulator = primaryModulator;
		gain = 330.0F;
		targetGain = 330.0F;
		targetLevel = 0.0F;
		level = 0.0F;
		levelSquared = 0.0F;
	}
	
	public void setBend(float bend, float range) {
		// bendFactor is 1.32^(bend/12), so a bend of 12 gives 1.32.
		bendFactor = (float)powFast(bendBase, bend);
	}
	
	public void setVoiceIndex(int i) {
		voiceIndex = i;
	}
	
	public void setGainLevel(float value) {
		// logGain is recomputed only when the value differs from the current target gain. The
		// stored gain is value × bendFactor, so setBend must run first for a bend to take effect.
		if(logMode) {
			if(targetGain != value) {
				logGain = dbScale * (float)logFast(invMaxGain * value);
			}
		}
		gain = targetGain = value * bendFactor;
		updated = true;
	}
	
	public void setLevel(float level) {
		this.level = level;
		targetLevel = level;
		targetPitch = levelSquared = level * level;
		updated = true;
	}
	
	public void setUsesOwnModulator(boolean value) {
		useOwnModulator = value;
	}
	
	/**
	 * index selects the computeGain case 1..3; the default -1 matches no case, so an unconfigured
	 * slot contributes nothing.
	 */
	public static class Slot {
		public int index = -1;
		public boolean flagA = false;
		public boolean flagB = false;
	}
}
