package unnamed;

public interface PortListener
{
    void onAdded(final PortEvent p0);
    
    void onRemoved(final PortEvent p0);
}
