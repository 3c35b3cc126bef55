package unnamed;

/** Where a parameter message came from (onMessage). */
public class MessageSource {
}
