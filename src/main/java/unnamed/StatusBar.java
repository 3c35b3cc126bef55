package unnamed;

/** The status bar (statusBar). */
public class StatusBar {
}
