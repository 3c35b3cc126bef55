/*
 * Callback pair: one method receives a selected Offsettable, the other a name string.
 */
package unnamed;

public interface SelectionListener2 {
	public void onSelect(Offsettable selectedOffsettable);
	public void onName(String name);
}
