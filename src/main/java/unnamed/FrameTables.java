package unnamed;

public abstract class FrameTables
{
    // 0x80..0xEF → по старшим 4-м битам
    public static final int[] groupSizes =
            new int[] { 3, 3, 3, 3, 2, 2, 3, };

    // 0xF0..0xFF → по младшим 4-м битам
    public static final int[] lowNibbleSizes =
            new int[] { 1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, };

    /** размер сообщения по байту статуса */
    public static int lookupLength( int type )
    {
        // Expects the unsigned status value; a sign-extended byte is negative and yields 0.
        // Example: 0x93 reads groupSizes[1], giving 3.
        if (type >= 0xF0)
            return lowNibbleSizes[ type & 0x0F ];
        if (type >= 0x80)
            return groupSizes[ (type >> 4) - 0x08 ];
        return 0;                // data byte
    }

}
