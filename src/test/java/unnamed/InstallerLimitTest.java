/*
 * Runs InstallerChecks.checkLicense six times on the test application, clearing the static
 * cachedResult before each call so that every call counts as a fresh launch. The first five calls
 * leave true in the cache and the sixth leaves false.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launch check stays in force: installed from an unknown source, the app passes its first
 * five launches and fails from the sixth on.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerLimitTest {

	@After
	public void forgetResult() {
		// The cache is static, so clearing it keeps this test's last result from reaching other
		// tests.
		InstallerChecks.cachedResult = null;
	}

	@Test
	public void unknownInstallerPassesFiveLaunchesThenFails() {
		Context context = RuntimeEnvironment.getApplication();
		for (int launch = 1; launch <= 5; launch++) {
			// Each launch is a new process, so nothing is cached yet.
			InstallerChecks.cachedResult = null;
			InstallerChecks.checkLicense(context);
			// getCachedResult reads the outcome that the preceding checkLicense call stored.
			assertTrue(InstallerChecks.getCachedResult());
		}
		InstallerChecks.cachedResult = null;
		InstallerChecks.checkLicense(context);
		assertFalse(InstallerChecks.getCachedResult());
	}
}
