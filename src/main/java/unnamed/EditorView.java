package unnamed;

/**
 * The editor view (editor). ControlPanel2 reads no member of it in this commit.
 */
public class EditorView {
}
