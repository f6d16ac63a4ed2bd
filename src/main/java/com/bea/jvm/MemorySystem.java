package com.bea.jvm;

/**
 * This interface represents the memory system of the JVM.  It allows for
 * dynamically changing the handling of memory in the JVM. This interface
 * also contains up-to-date accounting information about the memory
 * system in the JVM. To use this interface, the runtime permission
 * <i>com.bea.jvm.ManagementPermission <jvmId></i> is needed.
 */
public interface MemorySystem extends JVMComponent {
    /**
     * Gets the maximum theoretical heap size, also known as the <tt>-Xmx</tt> value.
     * Note that there is no grantee that the JVM can acutally use this
     * amount of heap or that the heap can maintaince a size of this
     * value.
     *
     * @return the maximum amount of heap size
     * @throws NotAvailableException is throws if the interface is not available.
     */
    long getMaxHeapSize() throws NotAvailableException;

    /**
     * Gets the total current allocated heap size. All these sizes are given
     * in bytes.
     *
     * @return the total heap size
     * @throws NotAvailableException is throws if the interface is not available.
     */
    long getTotalHeapSize() throws NotAvailableException;

    /**
     * Gets the initial heap size, also known as the <tt>-Xms</tt> value.
     *
     * @return the initial heap size
     * @throws NotAvailableException is throws if the interface is not available.
     */
    long getInitialHeapSize() throws NotAvailableException;

    /**
     * Gets the current used heap size.
     *
     * @return the used heap size
     * @throws NotAvailableException is throws if the interface is not available.
     */
    long getUsedHeapSize() throws NotAvailableException;

    /**
     * Gets the gc currently used in the JVM.
     *
     * @return the gc used by the JVM
     * @throws NotAvailableException is throws if the interface is not available.
     */
    GarbageCollector getGarbageCollector() throws NotAvailableException;

    /**
     * Suggests a new heap size to this JVM. Note that this not necessarily mean
     * the same size will be set; the interpretation is up to the JVM. The implementation
     * will most likely round to nearest page, and could also take into account the heap
     * requirements imposed by the garbage collection strategy.
     * 
     * @param size suggested size for the heap
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void suggestHeapSize(long size) throws NotAvailableException;

    /**
     * This makes the JVM lock the heap size. That is, no temporal memory spikes will increase
     * the size of the heap through extensions. On the other hand, temporal drops in memory use
     * will not compact the heap nor shrink it. The only exception is if a suggestHeapSize is set
     * smaller than the current heap size. Setting this flag to false again enables the JVM to 
     * more dynamic with sizes. The flag is set to false at start.
     * 
     * @param value <code>true</code> if the heap size shall be locked, <code>false</code> otherwise.
     * 
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void setHeapSizeLocked(boolean value) throws NotAvailableException;

    /**
     * Returns true if the heap size is locked.
     * @return <code>true</code> if the heap size is locked, <code>false</code> otherwise.
     * 
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    boolean isHeapSizeLocked() throws NotAvailableException;

    /**
     * Instructs the JVM to call exit(79) instead of just throwing an OutOfMemoryError.
     * 
     * @param value <code>true</code> if the exit on out of memory shall be set.
     * 
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void setExitOnOutOfMemory( boolean value ) throws NotAvailableException;

    /**
     * Returns true if the JVM will call exit(79) instead of throwing an OutOfMemoryError
     * 
     * @return <code>true</code> if the exit on out of memory is set
     * 
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    boolean isExitOnOutOfMemory() throws NotAvailableException;
}
