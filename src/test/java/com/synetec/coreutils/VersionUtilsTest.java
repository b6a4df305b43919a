package com.synetec.coreutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synetec.coreutils.VersionUtils.Version;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void comparesPartsNumerically() {
        assertTrue(new Version("1.9").isNewerThan("1.10"));
        assertFalse(new Version("1.10").isNewerThan("1.9"));
        assertFalse(new Version("1.2.0").isNewerThan("1.2"));
        assertTrue(new Version("1.2").isNewerThan("1.2.1"));
        assertFalse(new Version("1.2.1").isNewerThan("1.2"));
    }

    @Test
    public void invalidVersionIsNeverNewer() {
        assertFalse(new Version("1.0").isNewerThan("2.x"));
        assertFalse(new Version("1.0").isNewerThan(""));
        assertFalse(new Version("1.0").isNewerThan(null));
    }
}
