/*
 * Formats a byte count with units B, KB, MB or GB, separated by a hair space.
 */
package unnamed;

public abstract class SizeFormatter {
    public static String formatBytes(int bytes)
    {
        final String res;
        // The GB threshold and divisor are the float 1.0926162E9. MB and GB round to two decimals
        // and KB to whole numbers, e.g. 1536 gives "2 KB".
        if(bytes>=1.0926162E9f)
        {
            res=String.valueOf(round2(((float)bytes)/1.0926162E9f))+"\u200AGB";
        }
        else if(bytes>=1048576)
        {        	
        	res=String.valueOf(round2(((float)bytes)/1048576.0f))+"\u200AMB";
        }
        else if(bytes>=1024)
        {
            res=String.valueOf(Math.round(((float)bytes)/1024.0f))+"\u200AKB";
        }
        else
        {
            res=String.valueOf(bytes)+"\u200AB";
        }
        return res;
    }
    
    public static float round2(float f)
    {
        return ((float)Math.round(f*100.0f))/100.0f;    
    }
}
