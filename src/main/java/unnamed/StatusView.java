package unnamed;

/** The status view (statusView). */
public class StatusView {
}
