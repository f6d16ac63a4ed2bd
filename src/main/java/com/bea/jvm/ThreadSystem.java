package com.bea.jvm;

import java.util.Collection;

/**
 * The thread system of the JVM. It gives snapshots of the threads that are
 * alive in the JVM.
 *
 * @see ThreadSnapshot
 */
public interface ThreadSystem extends JVMComponent {
    /**
     * Gets a snapshot of every live thread in the JVM.
     *
     * @return a collection of ThreadSnapshot instances
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    Collection getThreadSnapshots() throws NotAvailableException;

    /**
     * Gets a snapshot of the thread with the given ID.
     *
     * @param threadID the ID of the thread
     *
     * @return the snapshot of the thread
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     * @throws NoSuchThreadException is thrown if no live thread has the given ID.
     */
    ThreadSnapshot getThreadSnapshot(long threadID) throws NotAvailableException, NoSuchThreadException;
}
