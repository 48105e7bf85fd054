/*
 * Checks that isNewerVersion compares dotted versions segment by segment, treating missing
 * segments as equal to zero: 1.1 beats 1.0.9, while 1.0 and 1.0.0 compare equal and so neither is
 * newer.
 */
package com.elvovia.newvair.mycode.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void versionsOfDifferentLengthsCompareSegmentBySegment() {
        assertTrue(VersionUtils.isNewerVersion("1.0.1", "1.0"));
        assertTrue(VersionUtils.isNewerVersion("1.1", "1.0.9"));
        assertFalse(VersionUtils.isNewerVersion("1.0", "1.0.0"));
        assertFalse(VersionUtils.isNewerVersion("1.0", "1.0.1"));
    }
}
