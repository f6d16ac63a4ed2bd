/*
 * Tests the memory system and its garbage collector: heap figures and settings, collection events,
 * strategy switches and finalization events. Collections and finalizations are triggered with
 * System.gc and System.runFinalization. Their events are gathered in CopyOnWriteArrayList sinks
 * and polled with Await.until. The heap lock, exit-on-out-of-memory and nursery settings changed
 * here are not set back.
 */
package com.bea.jvm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bea.jvm.event.FinalizationEvent;
import com.bea.jvm.event.GarbageCollectionEvent;
import com.bea.jvm.event.GarbageCollectionListener;
import com.bea.jvm.event.GarbageCollectionStrategyChangeEvent;
import com.bea.jvm.event.GarbageCollectionStrategyChangeListener;
import org.junit.Test;

import static org.junit.Assert.*;

public class MemorySystemTest {
    private final MemorySystem m_memory = JVMFactory.getJVM().getMemorySystem();
    /**
     * Fetched once per instance; the event test compares identity against it.
     */
    private final GarbageCollector m_collector = m_memory.getGarbageCollector();

    /**
     * An empty finalize still makes instances finalizable, so they are queued for finalization
     * when collected.
     */
    static class Finalizable {
        protected void finalize() {
        }
    }

    /**
     * Runs the parent's finalize first, then throws, so this object's finalization fails.
     */
    static class FailingFinalizable extends Finalizable {
        protected void finalize() {
            super.finalize();
            throw new IllegalStateException("finalizer fails");
        }
    }

    @Test
    public void heapFiguresHoldTogetherAndSettingsAreKept() {
        long used = m_memory.getUsedHeapSize();
        // Used must be positive, since the running test itself occupies heap, and at most the
        // total; the next lines require total ≤ max and initial ≤ max.
        assertTrue(used > 0 && used <= m_memory.getTotalHeapSize());
        assertTrue(m_memory.getTotalHeapSize() <= m_memory.getMaxHeapSize());
        assertTrue(m_memory.getInitialHeapSize() <= m_memory.getMaxHeapSize());
        // Both flags must start off. This test turns them on and never resets them, so the assert
        // holds only once per JVM.
        assertFalse(m_memory.isHeapSizeLocked() || m_memory.isExitOnOutOfMemory());
        m_memory.setHeapSizeLocked(true);
        m_memory.setExitOnOutOfMemory(true);
        assertTrue(m_memory.isHeapSizeLocked() && m_memory.isExitOnOutOfMemory());
        // 1 << 20 is 1,048,576; the getter must return exactly the value set.
        m_collector.setNurserySize(1 << 20);
        assertEquals(1 << 20, m_collector.getNurserySize());
    }

    @Test
    public void collectionReachesListenersUntilRemoved() throws Exception {
        List<GarbageCollectionEvent> removed = new CopyOnWriteArrayList<>();
        List<GarbageCollectionEvent> kept = new CopyOnWriteArrayList<>();
        // Held in a variable because removal takes the same object.
        GarbageCollectionListener removedListener = removed::add;
        m_collector.addGarbageCollectionListener(removedListener);
        m_collector.addGarbageCollectionListener(kept::add);
        // Read before the collection, so the later check proves the count rose.
        long count = m_collector.getTotalGarbageCollectionCount();
        System.gc();
        Await.until("a collection event", () -> !removed.isEmpty(), () -> { });
        // Only the first event is inspected; more may follow.
        GarbageCollectionEvent event = removed.get(0);
        assertSame(m_collector, event.getGarbageCollector());
        assertTrue(event.getStartTime() <= event.getEndTime());
        assertTrue(m_collector.getTotalGarbageCollectionCount() > count);
        assertTrue(m_collector.getLastGCStart() <= m_collector.getLastGCEnd());
        // After removal, kept is emptied and a second collection is awaited through it; by then
        // removed must not have grown.
        m_collector.removeGarbageCollectionListener(removedListener);
        int seen = removed.size();
        kept.clear();
        System.gc();
        Await.until("a collection event", () -> !kept.isEmpty(), () -> { });
        assertEquals(seen, removed.size());
    }

    @Test
    public void strategySwitchReachesListenersWithPreviousAndNext() {
        List<GarbageCollectionStrategyChangeEvent> events = new CopyOnWriteArrayList<>();
        GarbageCollectionStrategyChangeListener listener = events::add;
        m_collector.addGarbageCollectionStrategyChangeListener(listener);
        GarbageCollectionStrategy previous = m_collector.getGarbageCollectionStrategy();
        boolean generational = m_collector.isGenerational();
        GarbageCollectionStrategy next = null;
        // Picks a strategy whose generational property is the opposite of the current one; if
        // several match, the last one wins.
        for (Object each : m_collector.getGarbageCollectionStrategies())
            if (((GarbageCollectionStrategy) each).getStrategyProperties()
                    .getProperty(GarbageCollectionStrategy.PROPERTY_GENERATIONAL).equals(String.valueOf(!generational)))
                next = (GarbageCollectionStrategy) each;
        m_collector.suggestGarbageCollectionStrategy(next);
        // The second suggestion repeats the current strategy, so only one change event may result.
        m_collector.suggestGarbageCollectionStrategy(next);
        assertEquals(1, events.size());
        assertSame(previous, events.get(0).getPrevious());
        assertSame(next, events.get(0).getNext());
        assertEquals(!generational, m_collector.isGenerational());
        m_collector.removeGarbageCollectionStrategyChangeListener(listener);
        // Switching back after removal restores the original strategy and must not reach the
        // removed listener.
        m_collector.suggestGarbageCollectionStrategy(previous);
        assertEquals(1, events.size());
    }

    @Test
    public void finalizationReachesListenersAndFailuresOnlyThoseThatAskForThem() throws Exception {
        List<FinalizationEvent> all = new CopyOnWriteArrayList<>();
        List<FinalizationEvent> successes = new CopyOnWriteArrayList<>();
        // Passing true asks for failed finalizations as well; the one-argument overload on the
        // next line is expected to receive only successful ones.
        m_collector.addFinalizationListener(all::add, true);
        m_collector.addFinalizationListener(successes::add);
        // Neither object is kept, so both are eligible for collection at once.
        new Finalizable();
        new FailingFinalizable();
        // The exact-class check keeps FailingFinalizable, a subclass, from satisfying the plain
        // case.
        Await.until("both finalizations", () -> all.stream().anyMatch(e -> e.getObject() instanceof FailingFinalizable)
                && all.stream().anyMatch(e -> e.getObject().getClass() == Finalizable.class), () -> {
            // Each poll collects garbage and runs pending finalizers, since one pass may not be
            // enough.
            System.gc();
            System.runFinalization();
        });
        for (FinalizationEvent event : all)
            assertEquals(event.getObject() instanceof FailingFinalizable, event.finalizerFailed());
        // The test expects successes to lack only the failed finalization, so its size is one less
        // than all.
        assertEquals(all.size() - 1, successes.size());
        for (FinalizationEvent event : successes)
            assertFalse(event.finalizerFailed());
    }
}
