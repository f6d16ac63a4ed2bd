/*
 * Tests the profiling system: invocation counts and timings per Method or Constructor on a nested
 * Profiled class, refusal of members it cannot instrument, and per-class counts of created
 * exceptions. Counting and timing are switched on and off per member. Exception counting is
 * switched per class, with a flag that includes subclasses, and those checks poll with
 * Await.until.
 */
package com.bea.jvm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.*;

public class ProfilingSystemTest {
    private final ProfilingSystem m_profiling = JVMFactory.getJVM().getProfilingSystem();

    public static class Profiled {
        public Profiled() {
        }

        /**
         * Sums the square roots of 1 to 9999, so each call takes measurable time.
         */
        public double work() {
            double sum = 0;
            for (int i = 1; i < 10000; i++)
                sum += Math.sqrt(i);
            return sum;
        }
    }

    public abstract static class Abstract {
        public abstract void work();
    }

    @Test
    public void methodCallsAreCountedAndTimedWhileEnabled() throws Exception {
        Method work = Profiled.class.getMethod("work");
        Profiled profiled = new Profiled();
        // Called before counting is enabled, so this call must not count; the expected count of 3
        // covers only the calls made after.
        profiled.work();
        m_profiling.setInvocationCountEnabled(work, true);
        m_profiling.setTimingEnabled(work, true);
        assertTrue(m_profiling.isInvocationCountEnabled(work) && m_profiling.isTimingEnabled(work));
        profiled.work();
        // Read after one enabled call; it must grow after the two calls that follow.
        long time = m_profiling.getTiming(work);
        assertTrue(time > 0);
        profiled.work();
        profiled.work();
        assertEquals(3, m_profiling.getInvocationCount(work));
        assertTrue(m_profiling.getTiming(work) > time);
        m_profiling.setInvocationCountEnabled(work, false);
        m_profiling.setTimingEnabled(work, false);
        // Read after disabling; another call must leave both figures unchanged, so disabled
        // counters keep their totals instead of resetting.
        time = m_profiling.getTiming(work);
        profiled.work();
        assertEquals(3, m_profiling.getInvocationCount(work));
        assertEquals(time, m_profiling.getTiming(work));
    }

    @Test
    public void constructorCallsAreCountedAndTimedWhileEnabled() throws Exception {
        Constructor constructor = Profiled.class.getConstructor();
        m_profiling.setInvocationCountEnabled(constructor, true);
        m_profiling.setTimingEnabled(constructor, true);
        // Two constructions while enabled give a count of exactly 2.
        new Profiled();
        new Profiled();
        assertEquals(2, m_profiling.getInvocationCount(constructor));
        assertTrue(m_profiling.getTiming(constructor) > 0);
    }

    @Test
    public void membersThatCantBeInstrumentedAreRefused() throws Exception {
        // An abstract method has no body to instrument. String comes from the bootstrap loader,
        // whose null loader fails Agent.canSee, so it is not woven.
        for (Method method : new Method[] {Abstract.class.getMethod("work"), String.class.getMethod("length")})
            try {
                m_profiling.setInvocationCountEnabled(method, true);
                fail("UnapplicableMethodException expected for " + method);
            } catch (UnapplicableMethodException expected) {
                // The message must name the refused member.
                assertTrue(expected.getMessage().contains(method.toString()));
            }
        Constructor constructor = String.class.getConstructor();
        try {
            // For the same String constructor, enabling timing throws NotAvailableException while
            // reading the count throws UnapplicableMethodException.
            m_profiling.setTimingEnabled(constructor, true);
            fail("NotAvailableException expected");
        } catch (NotAvailableException expected) {
        }
        try {
            m_profiling.getInvocationCount(constructor);
            fail("UnapplicableMethodException expected");
        } catch (UnapplicableMethodException expected) {
        }
    }

    @Test
    public void exceptionsMadeAreCountedWithOrWithoutSubclasses() throws Exception {
        // The last flag includes subclasses, so FileNotFoundException counts toward IOException.
        m_profiling.setExceptionCountEnabled(IOException.class, true, true);
        assertTrue(m_profiling.isExceptionCountEnabled(FileNotFoundException.class));
        makeExceptions();
        // makeExceptions creates two IOExceptions and one FileNotFoundException; with subclasses
        // included the count is 3.
        Await.until("3 counted", () -> m_profiling.getExceptionCount(IOException.class) == 3, () -> { });
        m_profiling.setExceptionCountEnabled(IOException.class, true, false);
        m_profiling.setExceptionCountEnabled(InterruptedException.class, true, false);
        assertFalse(m_profiling.isExceptionCountEnabled(FileNotFoundException.class));
        // Only exact IOException counts now: the two IOExceptions take the total from 3 to 5, and
        // FileNotFoundException is left out.
        makeExceptions();
        new InterruptedException();
        // The InterruptedException is made last, so once its count reaches 1 the exceptions made
        // before it are taken as counted.
        Await.until("the last one counted", () -> m_profiling.getExceptionCount(InterruptedException.class) == 1,
                () -> { });
        assertEquals(5, m_profiling.getExceptionCount(IOException.class));
    }

    @Test(expected = ClassCastException.class)
    public void onlyExceptionsAreCounted() {
        // A class that is not a Throwable is refused with ClassCastException.
        m_profiling.setExceptionCountEnabled(String.class, true, true);
    }

    /**
     * The exceptions are only constructed, never thrown; creation alone is counted.
     */
    private static void makeExceptions() {
        new IOException();
        new FileNotFoundException();
        new IOException();
    }
}
