package unnamed;

/**
 * Where a parameter message came from (onMessage). ControlPanel2 reads no member of it in this commit.
 */
public class MessageSource {
}
