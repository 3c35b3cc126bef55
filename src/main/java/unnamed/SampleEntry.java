/*
 * Plain holder for a sample's id, path and name, plus a selection flag.
 */
package unnamed;

/**
 * Container for any sample resource
 */
public class SampleEntry {
	
	public String sampleId;
	public String samplePath;
	public String sampleName;
	public boolean selected;
	
	
	/**
	 * Copies the id, path and name but leaves selected unchanged; s must not be null.
	 */
	public void copyFrom(SampleEntry s) {
		sampleId = s.sampleId;
		samplePath = s.samplePath;
		sampleName = s.sampleName;
	}
	
	@Override
	public String toString() {
		return new StringBuffer("sampleId: ").append(sampleId).append(", name: ").append(sampleName).append(", path: ").append(samplePath).toString();
	}

}
