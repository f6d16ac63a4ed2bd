package com.bea.jvm;

import java.util.List;

/**
 * This interface represents a snapshot at a thread. The state may be used
 * to filter threads, and a stacktrace is provided.
 */
public interface ThreadSnapshot extends Describable {

	/**
	 * Constant state flag denoting that the thread has not yet started.
	 */
	public static final int STATE_NEW = 0;
	
	/**
	 * Constant state flag denoting that the thread has started.
	 */
	public static final int STATE_ALIVE = 1 << 0;
	
	/**
	 * Constant state flag denoting that the thread is terminated.
	 */
	public static final int STATE_TERMINATED = 1 << 1;

	/**
	 * Constant state flag denoting that the thread is runnable.
	 */
	public static final int STATE_RUNNABLE = 1 << 2;
	
	/**
	 * Constant state flag denoting that the thread is waiting indefinitely.
	 */
	public static final int STATE_WAITING_INDEFINITELY = 1 << 4;
	
	/**
	 * Constant state flag denoting that the thread is waiting with a timeout.
	 */
	public static final int STATE_WAITING_WITH_TIMEOUT = 1 << 5;
	
	/**
	 * Constant state flag denoting that the thread is sleeping.
	 */
	public static final int STATE_SLEEPING = 1 << 6;
	
	/**
	 * Constant state flag denoting that the thread is waiting.
	 */
	public static final int STATE_WAITING = 1 << 7;
	
	/**
	 * Constant state flad denoting that thread executes an {@link Object#wait(long)} method.
	 */
	public static final int STATE_IN_OBJECT_WAIT = 1 << 8;
	
	/**
	 * Constant state flag denoting that the thread is parked.
	 */
	public static final int STATE_PARKED = 1 << 9;
	
	/**
	 * Constant state flag denoting that a thread is waiting on a monitor entry.
	 */
	public static final int STATE_BLOCKED_ON_MONITOR_ENTER = 1 << 10;

	/**
	 * Constant state flag denoting that the thread is suspended.
	 */
	public static final int STATE_SUSPENDED = 1 << 20;
	
	/**
	 * Constant state flag denoting that thread has been interrupted.
	 */
	public static final int STATE_INTERRUPTED = 1 << 21;
	
	/**
	 * Constant state flag denoting that thread is executing native code.
	 */
	public static final int STATE_IN_NATIVE = 1 << 22;
	
	/**
	 * Constant state flag denoting that thread owns a thin lock.
	 */
	public static final int STATE_THIN_LOCK = 1 << 28;

	/**
	 * Constant state flag denoting that <code>Thread.suspend()</code> 
	 * enter the critical region at suspension of the thread.
	 */
	public static final int STATE_SUSPENDCRITICAL = 1 << 29;


	/**
	 * Constant JRockit thread state denoting that the thread is active.
	 */
	public static final int THREAD_STATE_ACTIVE = 0;
	
	/**
	 * Constant JRockit thread state denoting that the thread is waiting for I/O.
	 */
	public static final int THREAD_STATE_IO = 1;

	/**
	 * Constant JRockit thread state denoting that the thread is waiting.
	 */
	public static final int THREAD_STATE_WAITING = 2;
	
	/**
	 * Constant JRockit thread state denoting that the thread is waiting on a monitor.
	 */
	public static final int THREAD_STATE_LOCKED = 3;
	
	/**
	 * Constant JRockit thread state denoting that the thread is suspended.
	 */
	public static final int THREAD_STATE_SUSPENDED = 7;
	

    /**
     * Represents the lock on a monitor. It can be either a fat lock, a thin
     * lock or a recursive thin lock.
     *
     */
    public interface Monitor extends Describable {
        /**
         * Constant lock type denoting that the lock type is unknown.
         */
        public static final int LOCK_TYPE_UNKNOWN = -1;
        
        /**
         * Constant lock type denoting that there is no lock type.
         */
        public static final int LOCK_TYPE_NONE = 0;
        
        /**
         * Constant lock type denoting that the monitor has a thin lock.
         */
        public static final int LOCK_TYPE_THIN = 1;
        
        /**
         * Constant lock type denoting that the monitor has a fat lock.
         */
        public static final int LOCK_TYPE_FAT = 2;
        
        /**
         * Constant lock type denoting that a recursive thin lock.
         */
        public static final int LOCK_TYPE_RECURSIVE = 3;

        /**
         * Gets the ID of the monitor. Note that the ID may represent
         * a value that has been reused.
         * 
         * @return the ID of the monitor
         */
        long getID();
        
        /**
         * Gets the instance class name of the object which this monitor
         * is bound to.
         * @return the instance class name
         */
        String getClassName();

        /**
         * Gets the lock type of this monitor.
         *
         * @return a integer value determining the lock type.
         */
        int getLockType();

        /**
         * Retrieves the lock type as a String.
         *
         * @return the lock type.
         */
        String getLockTypeString();

        /**
         * Returns the threadID of the owner thread of the monitor or -1 if
         * the monitor does not have an owner.
         *
         * @return the thread ID of the owner.
         */
        long getOwnerThreadID();
    }

    /**
     * Get the name of the thread, as would be returned by Thread.getName()
     * 
     * @return the name of the thread
     */
    String getName();

    /**
     * Gets a description of the thread. This is usually):
     * <blockquote>
     * <tt>'&lt;thread name&gt;;  prio=&lt;thread priority&gt; tid=&lt;thread id&gt; active state; threadid=&lt;thread id&gt; lock:0x&lt;lock number&gt; state=&lt;state&gt; &lt;thread class&gt;'</tt>
     * </blockquote>
     * Example:
     * <blockquote>
     * <tt>'Studio GUI Main Dispatcher;  prio=6 tid=0x14ff580 active state; threadid=57 lock:0x2e1ab8a0 state=RUNNABLE com.bea.studio.debug.engine.StudioDebugThread'</tt>
     * </blockquote>
     *
     * @return a formatted thread description
     */
    String getDescription();

    /**
     * Gets the state of the thread. The lower 18 bits are exactly as returned by java.lang.Thread.getState().
     * @return a bitmap representing the state of the thread, see flags for more details
     */
    int getState();

    /**
     * Gets the state of the thread. The lower 18 bits are exactly as returned by java.lang.Thread.getState().
     * The upper 10 bits represents the internal state of the JVM. This state information should mostly look identical
     * as jrcmd's state (or getState format). See individual states for more details.
     *
     * @return a bit bask with the current state of the thread.
     */
    int getStateBitmap();

	/**
	 * Enum with the different thread states, same as in java.lang.Thread instance.
	 *
	 * @return an enum containing the thread state
	 */
	Thread.State getThreadState();

	/**
     * Retrieves the thread ID of the thread.
     * @return the thread ID
     */
    long getID();

    /**
     * Returns if the thread is a daemon thread or not.
     *
     * @return True if the thread is a daemon thread. False otherwise.
     */
    boolean isDaemon();

    /**
     * Returns the priority of the thread.
     *
     * @return the priority of the thread.
     */
    int getPriority();

    /**
     * Returns the stack trace for the thread. If the thread is alive,
     * is it is executing, otherwise an empty list is returned.
     *
     * @return a list containing the trace.
     */
    List getStackTrace();

    /**
     * Gets the monitor a thread is blocked on. A Monitor instance is returned,
     * and it's lock ID is the same as the lock ID shown in 'jrcmd print_threads'.
     *
     * @return the instance of the monitor the thread is blocked on.
     */
    Monitor getBlockedOnMonitor();

    /**
     * Gets the monitor a thread is waiting on. A Monitor instance is returned,
     * and it's lock ID is the same as the lock ID for 'jrcmd print_threads'.
     *
     * @return the instance of the monitor the thread is waiting on.
     */
    Monitor getWaitingOnMonitor();
}
