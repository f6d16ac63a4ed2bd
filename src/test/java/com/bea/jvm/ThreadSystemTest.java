/*
 * Tests thread snapshots by putting a thread into a known state, either blocked on a held monitor
 * or waiting in Object.wait. awaitState polls Thread.getState until the thread gets there, then
 * takes a snapshot and checks that it reports the same Thread.State. The tests then compare the
 * snapshot's state bits, name and monitor details with what the test set up.
 */
package com.bea.jvm;

import com.bea.jvm.ThreadSnapshot.Monitor;
import org.junit.Test;

import static com.bea.jvm.ThreadSnapshot.*;
import static org.junit.Assert.*;

public class ThreadSystemTest {
    private final ThreadSystem m_threads = JVMFactory.getJVM().getThreadSystem();

    @Test
    public void threadBlockedOnAHeldMonitorShowsItAndItsHolder() throws Exception {
        Object lock = new Object();
        Thread blocked = new Thread(() -> { synchronized (lock) { } }, "blocked one");
        // The test thread holds lock before starting the other thread, so that thread must block
        // on entry and stays blocked while these asserts run.
        synchronized (lock) {
            blocked.start();
            ThreadSnapshot snapshot = awaitState(blocked, Thread.State.BLOCKED);
            assertEquals(STATE_ALIVE | STATE_BLOCKED_ON_MONITOR_ENTER, snapshot.getState());
            assertEquals("blocked one", snapshot.getName());
            assertFalse(snapshot.isDaemon());
            assertEquals(blocked.getPriority(), snapshot.getPriority());
            assertFalse(snapshot.getStackTrace().isEmpty());
            Monitor monitor = snapshot.getBlockedOnMonitor();
            // Monitor IDs are the identity hash codes of the locked objects.
            assertEquals(System.identityHashCode(lock), monitor.getID());
            assertEquals(Object.class.getName(), monitor.getClassName());
            // The owner is the test thread, which holds lock here.
            assertEquals(Thread.currentThread().getId(), monitor.getOwnerThreadID());
            assertEquals(Monitor.LOCK_TYPE_UNKNOWN, monitor.getLockType());
            assertNull(snapshot.getWaitingOnMonitor());
            // The description must begin with the thread name, a semicolon, two spaces and prio=.
            assertTrue(snapshot.getDescription().startsWith("blocked one;  prio="));
            boolean listed = false;
            // The full snapshot list must also contain the blocked thread's ID.
            for (Object each : m_threads.getThreadSnapshots())
                listed |= ((ThreadSnapshot) each).getID() == blocked.getId();
            assertTrue(listed);
        }
        // Joined after the synchronized block releases lock, so the thread can enter and finish;
        // the wait is bounded at 10 seconds.
        blocked.join(10000);
    }

    @Test
    public void threadInObjectWaitShowsTheWaitingBitsAndMonitor() throws Exception {
        Object lock = new Object();
        Thread waiting = new Thread(() -> {
            synchronized (lock) {
                try { lock.wait(); } catch (InterruptedException e) { }
            }
        });
        waiting.start();
        ThreadSnapshot snapshot = awaitState(waiting, Thread.State.WAITING);
        // An untimed Object.wait must set the alive, waiting, waiting-indefinitely and
        // in-object-wait bits together.
        assertEquals(STATE_ALIVE | STATE_WAITING | STATE_WAITING_INDEFINITELY | STATE_IN_OBJECT_WAIT,
                snapshot.getState());
        assertEquals(System.identityHashCode(lock), snapshot.getWaitingOnMonitor().getID());
        assertNull(snapshot.getBlockedOnMonitor());
        // The interrupt ends the wait, and the empty catch lets the thread exit.
        waiting.interrupt();
        waiting.join(10000);
    }

    @Test(expected = NoSuchThreadException.class)
    public void unknownThreadIDIsRefused() throws Exception {
        // The test expects Long.MAX_VALUE to match no live thread.
        m_threads.getThreadSnapshot(Long.MAX_VALUE);
    }

    private ThreadSnapshot awaitState(Thread thread, Thread.State state) throws Exception {
        Await.until(thread.getName() + " " + state, () -> thread.getState() == state, () -> { });
        ThreadSnapshot snapshot = m_threads.getThreadSnapshot(thread.getId());
        // Taken after the state is reached, the snapshot must report the same Thread.State.
        assertEquals(state, snapshot.getThreadState());
        return snapshot;
    }
}
