package unnamed;

public abstract class ViewIds 
{
    /**
     * Public and not final, so any code may reassign it.
     */
    public static int ID_PRIMARY = 2131167455; 
}
