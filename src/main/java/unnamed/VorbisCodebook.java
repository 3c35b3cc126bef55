/*
 * Reads one Vorbis codebook description from a jogg Buffer and expands its vector lookup table.
 * decode checks a 24-bit sync value, then reads the dimensions, entry count and codeword lengths
 * in per-entry or run-length form. It then reads the lookup type with its packed minimum, delta
 * and multiplicands, returning 0 on success and -1 on a bad or short header. computeValues needs a
 * successful decode first and turns the multiplicands into entries × dimensions floats via
 * lookup1Values and unpackFloat.
 */
package unnamed;

import com.jcraft.jogg.Buffer;

public class VorbisCodebook
{
    public int dimensions;
    public int entries;
    public int[] lengths;
    public int lookupType;
    public int minimum;
    public int delta;
    public int valueBits;
    public int sequenceP;
    public int[] multiplicands;
    
    public void reset()
    {
    }
    
    /**
     * Returns the largest v with v^dimensions <= entries. The floating pow only gives a first
     * guess, and the loop steps v up or down until v^dimensions fits and (v+1)^dimensions does
     * not. For entries 100 and dimensions 2: the guess is 10, 100 <= 100 and 121 > 100, so the
     * result is 10.
     */
    public final int lookup1Values()
    {
        int values = (int)Math.floor(Math.pow(entries, 1.0 / dimensions));
        int entries;
        int products;
        while (true)
        {
            entries = 1;
            products = 1;
            int dim;
            for (dim = 0; dim < dimensions; dim++)
            {
                entries *= values;
                products *= values + 1;
            }
            if (entries <= this.entries && products > this.entries)
            {
                break;
            }
            if (entries <= this.entries)
            {
                ++values;
            }
            else
            {
                --values;
            }
        }
        return values;
    }
    
    public int decode(Buffer obs)
    {
        // A stream whose first 24 bits differ from this sync value is rejected.
        if (obs.read(24) != 5653314)
        {
            reset();
            return -1;
        }
        
        dimensions = obs.read(16);
        entries = obs.read(24);
        // The code treats -1 from read as a failed read throughout.
        if (entries == -1)
        {
            reset();
            return -1;
        }
        
        int ordered = obs.read(1);
        switch (ordered)
        {
            case 0:
                lengths = new int[entries];
                // In sparse form each entry has a presence bit: an absent entry gets length 0, and
                // a present one gets its 5-bit value plus 1, giving 1..32.
                boolean sparse = obs.read(1) != 0;
                if (sparse)
                {
                    for (int j = 0; j < entries; j++)
                    {
                        boolean present = obs.read(1) != 0;
                        if (present)
                        {
                            int length = obs.read(5);
                            if (length == -1)
                            {
                                reset();
                                return -1;
                            }
                            lengths[j] = 1 + length;
                        }
                        else
                        {
                            lengths[j] = 0;
                        }
                    }
                }
                else
                {
                    for (int j = 0; j < entries; j++)
                    {
                        int length = obs.read(5);
                        if (length == -1)
                        {
                            reset();
                            return -1;
                        }
                        lengths[j] = 1 + length;
                    }
                }
                break;
            case 1:
                // In ordered form, lengths start at the 5-bit value plus 1. Each run reads how
                // many entries take the current length, and the length then grows by one. For 8
                // entries, a start of 2 and counts 3 and 5 give 2,2,2,3,3,3,3,3. A count larger
                // than the entries left is rejected.
                int i = 0;
                int j = obs.read(5) + 1;
                lengths = new int[entries];
                int len;
                while (i < entries)
                {
                    // The count's bit width comes from BitUtils.bitLength of the entries still
                    // unassigned.
                    len = obs.read(BitUtils.bitLength(entries - i));
                    if (len == -1 || len > entries - i)
                    {
                        reset();
                        return -1;
                    }
                    for (int k = 0; k < len; k++)
                    {
                        lengths[i++] = j;
                    }
                    j++;
                }
                break;
            default:
                return -1;
        }
        
        lookupType = obs.read(4);
        switch (lookupType)
        {
            case 0:
                break;
            case 1:
            case 2:
                // minimum and delta stay packed here and are unpacked later by computeValues.
                minimum = obs.read(32);
                delta = obs.read(32);
                valueBits = obs.read(4) + 1;
                sequenceP = obs.read(1);
                // Type 1 uses lookup1Values multiplicands shared across dimensions; type 2 stores
                // one per entry and dimension.
                int rlup = 0;
                switch (lookupType)
                {
                    case 1:
                        rlup = lookup1Values();
                        break;
                    case 2:
                        rlup = entries * dimensions;
                        break;
                    default:
                        break;
                }
                
                multiplicands = new int[rlup];
                for (int j = 0; j < rlup; j++)
                {
                    multiplicands[j] = obs.read(valueBits);
                }
                
                // Only the final multiplicand is tested for the -1 read failure.
                int underflow = multiplicands[rlup - 1];
                if (underflow == -1)
                {
                    reset();
                    return -1;
                }
                break;
            default:
                reset();
                return -1;
        }
        
        return 0;
    }
    
    public float[] computeValues()
    {
        // Lookup type 0 has no vector table, so null is returned.
        switch (lookupType)
        {
            case 1:
                break;
            case 2:
                break;
            default:
                return null;
        }
        
        float min = unpackFloat(minimum);
        float delta = unpackFloat(this.delta);
        
        float[] r = new float[entries * dimensions];
        float last = 0.0F;
        float value;
        switch (lookupType)
        {
            case 1:
                int values = lookup1Values();
                for (int j = 0; j < entries; j++)
                {
                    int lookupOffset = j;
                    last = 0.0F;
                    int indexDiv = 1;
                    for (int k = 0; k < dimensions; k++)
                    {
                        // For type 1 the entry index is read as digits in base values, one per
                        // dimension. With values 3 and entry 5, dimension 0 uses 5 % 3 = 2 and
                        // dimension 1 uses 5 / 3 % 3 = 1.
                        int multiplicandOffset = lookupOffset / indexDiv % values;
                        value = min + Math.abs((float)multiplicands[multiplicandOffset]) * delta + last;
                        // When sequenceP is set, each component adds the previous one, making the
                        // vector cumulative; last restarts at 0 for every entry.
                        if (sequenceP != 0)
                        {
                            last = value;
                        }
                        r[j * dimensions + k] = value;
                        indexDiv *= values;
                    }
                }
                break;
            case 2:
                for (int j = 0; j < entries; j++)
                {
                    last = 0.0F;
                    for (int k = 0; k < dimensions; k++)
                    {
                        // Type 2 reads its multiplicand directly at entry * dimensions +
                        // component.
                        value = min + Math.abs((float)multiplicands[j * dimensions + k]) * delta + last;
                        if (sequenceP != 0)
                        {
                            last = value;
                        }
                        r[j * dimensions + k] = value;
                    }
                }
                break;
            default:
                break;
        }
        
        return r;
    }
    
    public static float unpackFloat(int x)
    {
        // The low 21 bits hold the mantissa, bits 21 to 30 the exponent and the top bit the sign,
        // and the result is mantissa × 2^(exponent − 788). For exponent 788 and mantissa 3, the
        // value is 3.0.
        int mantissa = x & 2097151;
        int sign = x & -2147483648;
        int exponent = (0x7fe00000 & x) >>> 21;
        if (sign != 0)
        {
            mantissa = -mantissa;
        }
        return ldexp(mantissa, exponent - 788);
    }
    
    public static float ldexp(float f, int p)
    {
        // Scales f by 2^p in double precision, then narrows to float.
        return (float)((double)f * Math.pow(2.0D, p));
    }
}
