/*
 * Supplies 4096-sample WaveTable shapes made by FastMath factory methods. The five static tables
 * are built once when the class initializes; the int builders take the per-note limit that
 * WavetableVoice3 passes when building its band tables.
 */
package unnamed;

public abstract class WindowTables
{
	public static final WaveTable baseWindow;
    public static final WaveTable scaledWindow;
	public static final WaveTable halfWindowA;
    public static final WaveTable halfWindowB;
    public static final WaveTable halfWindowC;

	static {
		baseWindow = buildBase();
        // Unlike the other tables, this one is an impulse passed through
        // WaveTable.centerAmplitude.
        scaledWindow = WaveTable.centerAmplitude( FastMath.createImpulse( 4096 ) );
        // These three are the shared tables WavetableVoice3 uses for notes whose limit exceeds
        // 1000.
        halfWindowA = buildScaled( 0.5f );
        halfWindowB = buildFactored( 0.5f );
        halfWindowC = buildFactoredAlt( 0.5f );
	}

    public static WaveTable buildScaled( float scale )
    {
        return FastMath.createScaledFilter( 4096, scale );
    }

    public static WaveTable buildIndexed( int param )
    {
        return FastMath.createCosineFilter( 4096, param );
    }

    public static WaveTable buildBase()
    {
        return FastMath.createPassThrough( 4096 );
    }

    public static WaveTable buildFactored( float scale )
    {
        return FastMath.createDefaultSplit( 4096, scale );
    }

    public static WaveTable buildIndexedAlt( int param )
    {
        return FastMath.createHarmonicFilter( 4096, param );
    }

    public static WaveTable buildFactoredAlt( float param )
    {
        return FastMath.createQuadFilterAlt( 4096, param );
    }

    public static WaveTable buildTable( int param )
    {
        return FastMath.createSquareWaveFilter( 4096, param );
    }
}
