/*
 * Tests that compilation listeners hear about a method or constructor once the JVM compiles it
 * after heavy use. Listeners append to thread-safe lists. The await helper hands a hot loop to
 * Await.until as its step, repeating it until an event naming the member appears or 20 seconds
 * pass. Loop results go into the static s_sink, so the calls have an effect that outlives the
 * loop.
 */
package com.bea.jvm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bea.jvm.event.CompilationEvent;
import com.bea.jvm.event.CompilationListener;
import org.junit.Test;

import static org.junit.Assert.*;

public class CompilationSystemTest {
    private final CompilationSystem m_compilation = JVMFactory.getJVM().getCompilationSystem();
    private static long s_sink;

    public static class Hot {
        public Hot() {
        }

        public static long compute(long x) {
            return x * 31 + 7;
        }

        public static long later(long x) {
            return x * 17 + 3;
        }
    }

    @Test
    public void hotMethodIsReportedUntilTheListenerIsRemoved() throws Exception {
        Method compute = Hot.class.getMethod("compute", long.class);
        Method later = Hot.class.getMethod("later", long.class);
        List<CompilationEvent> events = new CopyOnWriteArrayList<>();
        List<CompilationEvent> removed = new CopyOnWriteArrayList<>();
        // Kept in a variable because removal needs the same object, and each method reference
        // expression makes a new one.
        CompilationListener removedListener = removed::add;
        m_compilation.addCompilationListener(events::add);
        m_compilation.addCompilationListener(removedListener);
        CompilationEvent event = await(events, compute, () -> {
            for (int i = 0; i < 10000; i++)
                s_sink += Hot.compute(i);
        });
        assertFalse(event.hasConstructor());
        assertTrue(event.getCodeGenerationStrategy().getLevel() > 0);
        assertTrue(event.getCompilationTime() > 0);
        // Any events the removed listener got before this point stay in its list. The later check
        // only requires that none of them name later, which first runs hot after removal.
        m_compilation.removeCompilationListener(removedListener);
        await(events, later, () -> {
            for (int i = 0; i < 10000; i++)
                s_sink += Hot.later(i);
        });
        for (CompilationEvent each : removed)
            assertNotEquals(later, each.getMethod());
    }

    @Test
    public void hotConstructorIsReported() throws Exception {
        Constructor constructor = Hot.class.getConstructor();
        List<CompilationEvent> events = new CopyOnWriteArrayList<>();
        m_compilation.addCompilationListener(events::add);
        // hashCode feeds the sink, so each new Hot object is used.
        CompilationEvent event = await(events, constructor, () -> {
            for (int i = 0; i < 10000; i++)
                s_sink += new Hot().hashCode();
        });
        assertTrue(event.hasConstructor());
        assertNull(event.getMethod());
        assertTrue(event.getCodeGenerationStrategy().getLevel() > 0);
    }

    /**
     * Runs the loop until find matches, then searches once more to return the matching event.
     */
    private static CompilationEvent await(List<CompilationEvent> events, Object member, Runnable run)
            throws InterruptedException {
        Await.until("the compilation of " + member, () -> find(events, member) != null, run);
        return find(events, member);
    }

    private static CompilationEvent find(List<CompilationEvent> events, Object member) {
        // Checks both getMethod and getConstructor, so one helper serves both kinds of member;
        // calling equals on member copes with either returning null.
        for (CompilationEvent event : events)
            if (member.equals(event.getMethod()) || member.equals(event.getConstructor()))
                return event;
        return null;
    }
}
