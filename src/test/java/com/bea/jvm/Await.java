package com.bea.jvm;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Waits, bounded, for what the JVM reports on threads of its own.
 */
final class Await {
    static void until(String what, BooleanSupplier condition, Runnable step) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < deadline);
            step.run();
            Thread.sleep(20);
        }
    }
}
