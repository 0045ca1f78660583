/*
 * Checks that CrashReporter.report sends the throwable to the log under the FirebaseCrash tag.
 * get(0) requires that at least one entry was logged there; otherwise it throws.
 */
package me.jallarix.modsforminecraftpelite;

import static org.junit.Assert.assertEquals;

import me.jallarix.modsforminecraftpelite.exception.CrashReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void reportReachesFirebaseCrash() {
        IllegalStateException crash = new IllegalStateException("boom");

        CrashReporter.report(crash);

        assertEquals(crash, ShadowLog.getLogsForTag("FirebaseCrash").get(0).throwable);
    }
}
