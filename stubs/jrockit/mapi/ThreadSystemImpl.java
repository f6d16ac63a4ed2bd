/*
 * Stand-in for the JVM's own thread system: snapshots of the live threads, taken from
 * java.lang.management's ThreadMXBean at each call.
 */
package jrockit.mapi;

import com.bea.jvm.NoSuchThreadException;
import com.bea.jvm.ThreadSnapshot;
import com.bea.jvm.ThreadSystem;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builds thread snapshots from ThreadMXBean data read fresh on each call: getThreadSnapshots asks
 * for every live ID with full stack depth and drops null entries for threads that ended in
 * between, while getThreadSnapshot rejects IDs of zero or below and unknown threads with
 * NoSuchThreadException. Each Snapshot turns Thread.State into a bit set once, at construction,
 * and splits waits by the top stack frame into sleeping, object wait or parked. Its monitors come
 * from the same lock info, with the lock type always reported as unknown.
 */
public class ThreadSystemImpl implements ThreadSystem {
    public String getDescription() {
        return "Thread system of " + ManagementFactory.getThreadMXBean().getThreadCount() + " live threads";
    }

    public Collection getThreadSnapshots() {
        Collection snapshots = new ArrayList();
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().getThreadInfo(
                ManagementFactory.getThreadMXBean().getAllThreadIds(), Integer.MAX_VALUE))
            if (info != null)
                snapshots.add(new Snapshot(info));
        return snapshots;
    }

    public ThreadSnapshot getThreadSnapshot(long threadID) throws NoSuchThreadException {
        ThreadInfo info = threadID > 0
                ? ManagementFactory.getThreadMXBean().getThreadInfo(threadID, Integer.MAX_VALUE) : null;
        if (info == null)
            throw new NoSuchThreadException("No live thread has the ID " + threadID);
        return new Snapshot(info);
    }

    private static final class Snapshot implements ThreadSnapshot {
        private final ThreadInfo m_info;
        private final int m_state;

        Snapshot(ThreadInfo info) {
            m_info = info;
            m_state = state(info);
        }

        private static int state(ThreadInfo info) {
            Thread.State state = info.getThreadState();
            if (state == Thread.State.NEW)
                return STATE_NEW;
            if (state == Thread.State.TERMINATED)
                return STATE_TERMINATED;
            int bits = STATE_ALIVE;
            if (state == Thread.State.RUNNABLE)
                bits |= STATE_RUNNABLE;
            else if (state == Thread.State.BLOCKED)
                bits |= STATE_BLOCKED_ON_MONITOR_ENTER;
            else {
                bits |= STATE_WAITING | (state == Thread.State.WAITING
                        ? STATE_WAITING_INDEFINITELY : STATE_WAITING_WITH_TIMEOUT);
                StackTraceElement[] stack = info.getStackTrace();
                String top = stack.length == 0 ? "" : stack[0].getClassName() + "." + stack[0].getMethodName();
                if (top.startsWith("java.lang.Thread.sleep"))
                    bits |= STATE_SLEEPING;
                else if (top.startsWith("java.lang.Object.wait"))
                    bits |= STATE_IN_OBJECT_WAIT;
                else if (top.endsWith("Unsafe.park"))
                    bits |= STATE_PARKED;
            }
            if (info.isSuspended())
                bits |= STATE_SUSPENDED;
            if (info.isInNative())
                bits |= STATE_IN_NATIVE;
            return bits;
        }

        public String getName() {
            return m_info.getThreadName();
        }

        public String getDescription() {
            LockInfo lock = m_info.getLockInfo();
            return getName() + ";  prio=" + getPriority() + " tid=0x" + Long.toHexString(getID())
                    + " threadid=" + getID()
                    + (lock == null ? "" : " lock:0x" + Integer.toHexString(lock.getIdentityHashCode()))
                    + " state=" + getThreadState();
        }

        public int getState() {
            return m_state;
        }

        public int getStateBitmap() {
            return m_state;
        }

        public Thread.State getThreadState() {
            return m_info.getThreadState();
        }

        public long getID() {
            return m_info.getThreadId();
        }

        public boolean isDaemon() {
            return m_info.isDaemon();
        }

        public int getPriority() {
            return m_info.getPriority();
        }

        public List getStackTrace() {
            return new ArrayList(Arrays.asList(m_info.getStackTrace()));
        }

        public Monitor getBlockedOnMonitor() {
            return (m_state & STATE_BLOCKED_ON_MONITOR_ENTER) != 0 ? new LockMonitor(m_info) : null;
        }

        public Monitor getWaitingOnMonitor() {
            return (m_state & STATE_IN_OBJECT_WAIT) != 0 ? new LockMonitor(m_info) : null;
        }
    }

    private static final class LockMonitor implements ThreadSnapshot.Monitor {
        private final LockInfo m_lock;
        private final long m_owner;

        LockMonitor(ThreadInfo info) {
            m_lock = info.getLockInfo();
            m_owner = info.getLockOwnerId();
        }

        public long getID() {
            return m_lock.getIdentityHashCode();
        }

        public String getClassName() {
            return m_lock.getClassName();
        }

        public int getLockType() {
            return LOCK_TYPE_UNKNOWN;
        }

        public String getLockTypeString() {
            return "unknown";
        }

        public long getOwnerThreadID() {
            return m_owner;
        }

        public String getDescription() {
            return "lock:0x" + Long.toHexString(getID()) + " " + getClassName() + " owner=" + m_owner;
        }
    }
}
