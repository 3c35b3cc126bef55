package unnamed;

/** A step button of the dispatcher row (dispatchers). */
public class Dispatcher {
}
