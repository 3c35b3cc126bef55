package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds shared name sets and parses a Sequence from an input stream.
 *
 * Attributes:
 *   loadedNames: Shared set of names.
 *   pendingNames: Shared set of names.
 */
public abstract class ParserRegistry {

    /** Shared set of names. */
    public static final Set loadedNames = new HashSet();

    /** Shared set of names. */
    public static final Set pendingNames = new HashSet();

    /**
     * Parses the input stream and returns a Sequence.
     *
     * Args:
     *   inputStream: The input stream containing the data to parse.
     *
     * Returns:
     *   Sequence: The resulting sequence parsed from the data.
     */
    public static Sequence parseStream(InputStream inputStream) throws IOException, MessageException {
        // A new parser is made per call, so no parser state is shared between calls. The stream is
        // not closed here, and closing it stays with the caller.
        XmlParser xmlParser = new XmlParser();
        return xmlParser.parse(inputStream);
    }
}
