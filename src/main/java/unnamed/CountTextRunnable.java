/*
 * Sets the updater's countView text from the countFormat string, filled with the count captured
 * when the runnable was built, not the value at run time.
 */
package unnamed;

public class CountTextRunnable implements Runnable
{
    public final CountTextUpdater updater;
    public final int count;

    public CountTextRunnable(CountTextUpdater p1, int p2)
    {
        this.updater = p1;
        this.count = p2;
    }

    @Override
    public void run()
    {
        updater.countView.setText(updater.resources.getString(ResourceIds.countFormat, count));
    }
}
