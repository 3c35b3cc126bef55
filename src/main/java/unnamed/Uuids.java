/*
 * Produces a random UUID string in the standard hyphenated form.
 */
package unnamed;

import java.util.UUID;

public abstract class Uuids {

	public static String generate() {
		return UUID.randomUUID().toString();
	}

}
