/*
 * Checks that Timeout keeps interrupting its target every period until disarmed. The target sleeps
 * ten seconds at a time and counts interruptions, leaving on the third, so a join that ends within
 * five seconds with a count of 3 shows repeated interrupts at the short period rather than sleeps
 * running out. After disarm, Timeout's own thread is expected to end.
 */
package com.synorix.interchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TimeoutTest {

    @Test
    public void interruptsItsTargetEachPeriodUntilDisarmed() throws Exception {
        AtomicInteger interruptions = new AtomicInteger();
        Thread target = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {
                    if (interruptions.incrementAndGet() == 3) {
                        return;
                    }
                }
            }
        });
        target.start();
        Timeout timeout = new Timeout(target, 50);
        timeout.start();
        target.join(5000);
        assertEquals(3, interruptions.get());

        // Disarm is expected to let the Timeout thread finish, checked by joining it and testing
        // isAlive.
        timeout.disarm();
        timeout.join(5000);
        assertTrue(!timeout.isAlive());
    }
}
