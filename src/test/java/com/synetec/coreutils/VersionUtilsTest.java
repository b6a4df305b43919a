/*
 * Checks Version.isOlderThan, which compares dot-separated parts as numbers and treats an
 * unparsable or missing version as never newer.
 */
package com.synetec.coreutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.coreutils.VersionUtils.Version;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void comparesPartsNumerically() {
        // 9 < 10 as numbers, although "10" sorts before "9" as text.
        assertTrue(new Version("1.9").isOlderThan("1.10"));
        assertFalse(new Version("1.10").isOlderThan("1.9"));
        assertFalse(new Version("1.2.0").isOlderThan("1.2"));
        // With equal leading parts, one more part makes the version newer.
        assertTrue(new Version("1.2").isOlderThan("1.2.1"));
        assertFalse(new Version("1.2.1").isOlderThan("1.2"));
    }

    @Test
    public void invalidVersionIsNeverNewer() {
        assertFalse(new Version("1.0").isOlderThan("2.x"));
        assertFalse(new Version("1.0").isOlderThan(""));
        assertFalse(new Version("1.0").isOlderThan(null));
    }
}
