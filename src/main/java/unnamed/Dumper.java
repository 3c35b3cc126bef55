/*
 * Declares the dump and release pair. create builds a DumperImpl, and the provider must also be a
 * ProfileProvider, or the cast throws ClassCastException.
 */
package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Base class for dumpers.
 */
public abstract class Dumper {

	public abstract void dump(String flush, FileDescriptor fd, PrintWriter writer,
			String[] devicePath);

	public abstract void release();

	public static Dumper create(LifecycleProvider provider) {
		return new DumperImpl(provider, ((ProfileProvider) provider).getProfile());
	}

}
