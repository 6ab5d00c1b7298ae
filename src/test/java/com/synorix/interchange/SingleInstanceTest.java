/*
 * Expects the first instance check in a process to succeed and a second one in the same process to
 * be refused.
 */
package com.synorix.interchange;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleInstanceTest {

    @Test
    public void aSecondCopyIsRefused() {
        assertTrue(SingleInstance.checkForExistingInstance());
        assertFalse(SingleInstance.checkForExistingInstance());
    }
}
