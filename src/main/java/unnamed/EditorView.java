package unnamed;

/** The editor view (editor). */
public class EditorView {
}
