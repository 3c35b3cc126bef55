/*
 * Abstract parser that turns an InputStream into an AudioInputStream, failing with IOException or
 * ServiceException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class StreamParser {
	/**
	 * Parses the given input stream.
	 *
	 * @param inputStream An input stream
	 * @throws ServiceException
	 * @throws IOException
	 */
	public abstract AudioInputStream parse(InputStream inputStream) throws IOException, ServiceException;
}
