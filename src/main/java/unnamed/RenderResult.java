/*
 * Mutable result record that one render call fills for its caller to read.
 */
package unnamed;

/** What one render call produced: frames written, voices counted, read position advance. */
public class RenderResult {
    public int frames;
    public int count;
    public float advance;
    public long nanos;
    public boolean rendered;
}
