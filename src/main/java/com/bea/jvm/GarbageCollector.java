package com.bea.jvm;

import com.bea.jvm.event.FinalizationListener;
import com.bea.jvm.event.GarbageCollectionListener;
import com.bea.jvm.event.GarbageCollectionStrategyChangeListener;

import java.util.Collection;

/**
 * Represents the garbage collector of the JVM.
 * In the JRockit virtual machine there is only one gc per JVM instance.
 * This is a base interface for different types of garbage collectors.
 * This allows a gc strategy to focus on one type of garbage collection algorithm.
 * The different capabilities of a gc is listed below:<br/>
 * <br/>
 * Generational : Is the collector a generational collector?<br/>
 * Incremental  : Is the colector an Incremental collector?<br/>
 * Concurrent   : Does this collector run concurrently with application threads?<br/>
 * Parallel     : Can the collector make use of multiple processors?<br/>
 * <br/>
 * 
 * To use this interface, the runtime permission
 * <i>com.bea.jvm.ManagementPermission <jvmId></i> is needed.
 * 
 * @see GarbageCollectionStrategy
 */
public interface GarbageCollector extends JVMComponent {
    /**
     * Returns garbage collector type, for example <tt>"generational"</tt>.
     *
     * @return a String describing the gc
     */
    String getDescription();

    /**
     * Returns true if the collector is generational.
     *
     * @return <code>true</code> if the gc is generational, false otherwise
     *
     * @throws NotAvailableException is thrown if the interface is not available.  
     */
    boolean isGenerational() throws NotAvailableException;

    /**
     * Returns true if the collector is compacting parts og the heap.
     *
     * @return <code>true</code> if the gc compact the heap, false otherwise
     *
     * @throws NotAvailableException is thrown if the interface is not available.  
     */
    boolean hasCompaction() throws NotAvailableException;

    /**
     * Returns true if the collector is incremental.
     *
     * @return <code>true</code> if the gc is incremental, false otherwise
     *
     * @throws NotAvailableException is thrown if the interface is not available.  
     */
    boolean isIncremental() throws NotAvailableException;

    /**
     * Returns true if the collector is concurrent.
     *
     * @throws NotAvailableException is thrown if the interface is not available.  
     */
    boolean isConcurrent() throws NotAvailableException;

    /**
     * Returns true if the collector is parallel.
     *
     * @throws NotAvailableException is thrown if the interface is not available.  
     */
    boolean isParallel() throws NotAvailableException;

    /**
     * Returns the current total number of minor and major garbage collections.
     *
     * @return the number of past garbage collections
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    long getTotalGarbageCollectionCount() throws NotAvailableException;

    /**
     * Gets the high precision time for the latest garbage collection start. 
     * The origin of this time stamp is arbitrary. The value is returned in
     * nanoseconds.
     *
     * @return the high precision gc start time
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    long getLastGCStart() throws NotAvailableException;

    /**
     * Gets the high precision time for the latest garbage collection end. 
     * The origin of this time stamp is arbitrary. The value is returned in
     * nanoseconds.
     *
     * @return the high precision gc end time
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    long getLastGCEnd() throws NotAvailableException;

    /**
     * Gets the current accumulated garbage collection time in nanoseconds. 
     * Note that on certain platforms, the resolution of this counter may
     * be limited by architecture and hardware.
     *
     * @return the accumulated garbage collection time
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    long getTotalGarbageCollectionTime() throws NotAvailableException;

    /**
     * Gets the size of the nursery. Note that all heap related sizes are 
     * given in bytes.
     * 
     * @return the size of the nursery
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    long getNurserySize() throws NotAvailableException;

    /**
     * Sets the size of the nursery. Note that all heap related sizes are 
     * given in bytes. 
     * 
     * @param size the preferred size of the nursery
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void setNurserySize(long size) throws NotAvailableException;

    /**
     * Adds a listener for garbage collections. If this method is
     * called from a separate thread, the listener will receive
     * all garbage collections, except the one that may be in progress.
     * <p/>
     * <p><b>Note:</b> Because of the nature of the gc system in
     * JRockit, the listener is <b>not</b> guaranteed to be <b>reachable</b>
     * after this call.</p>
     *
     * @param listener the listener
     *
     * @throws NotAvailableException is thrown if the interface is not available.  
     */
    void addGarbageCollectionListener(GarbageCollectionListener listener) throws NotAvailableException;

    /**
     * Removes a listener for minor and major garbage collections.
     * When this method returns, it can be guaranteed that the removed
     * garbage collectiom listeners callback method is not running
     * (unless the calling thread is the one being removed).
     *
     * @param listener the listener
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    void removeGarbageCollectionListener(GarbageCollectionListener listener) throws NotAvailableException;

    /**
     * Adds a listener for finalization events. A listener is associated with an object. When this Object becomes 
     * unreachable, it will be finalized and the corresponding listener will get a notification during finalization.
     * Note that no strong reference is kept to the listener or objects. Applications must make sure that no 
     * unwanted references are kept to object and listeners.
     * 
     * @param listener the finalization listener
     *  
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void addFinalizationListener(FinalizationListener listener) throws NotAvailableException;

    /**
     * See {@link #addFinalizationListener}. If includeFailures is set, when then object finalizer fails to execute, 
     * the listener will be called even though the object wasn't actually finalized.  Note that no strong reference 
     * is kept to the listener or objects. 
     * Applications must make sure that no unwanted references are kept to objects and listeners.
     * 
     * @param  listener the finalization listener
     * @param  includeFailures should this listener be notified when a failure occurs?
     *  
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void addFinalizationListener(FinalizationListener listener, boolean includeFailures) throws NotAvailableException;

    /**
     * Removes a listener for finalization events. When this method returns, it can be guaranteed that the removed 
     * finalization listeners callback method is not running (unless the calling thread is the one being removed).
     * 
     * @param listener the finalization listener to remove.
     *  
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void removeFinalizationListener(FinalizationListener listener) throws NotAvailableException;

    /**
     * Returns a collection of all the strategies supported and
     * available under the policy of the gc. The suggested
     * strategy should be the one returned when invoking the
     * method getGarbageCollectionStrategy().
     *
     * @return a collecction of gc strategies
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    Collection getGarbageCollectionStrategies() throws NotAvailableException;

    /**
     * Gets the current strategy in use by the collector. The current
     * strategy can either be a self-optimizing or a static
     * algorithm.
     * <p/>
     * If the collector does not support strategies, returns <code>null</code>.
     *
     * @return the current gc strategy
     *
     * @throws NotAvailableException is thrown if the interface is not
     * available.
     */
    GarbageCollectionStrategy getGarbageCollectionStrategy() throws NotAvailableException;

    /**
     * If applicable, switches the gc to the strategy
     * specified by the GarbageCollectionStrategy object.
     * <p/>
     * The new strategy might not be switched to instantaneous. One
     * example where this is the case is in a generational strategy, 
     * where all data is currently in the nursery. To achieve a direct
     * switch, a full GC must be performed. This method will not perform
     * an explicit GC.
     *
     * @param strategy the gc strategy to switch to
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void suggestGarbageCollectionStrategy(GarbageCollectionStrategy strategy)
            throws NotAvailableException;

    /**
     * Returns true if the gc is dynamic, that is, that it supports switching between
     * different strategies on the fly.
     *
     * @return <code>true</code> if the gc supports dynamic strategies, <code>false</code>
     * otherwise
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    boolean isDynamic() throws NotAvailableException;

    /**
     * Returns true if the gc is self-optimizing, that is, if it is actively
     * trying to optimize parameters such as heap usage, pause times, gc frequency etc.
     * Note that this does not return true for a strategy, only for the gc.
     *
     * @return <code>true</code> if the gc is self-optimizing, <code>false</code> otherwise
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    boolean isSelfOptimizing() throws NotAvailableException;

    /**
     * Adds a listener for gc strategy changes. Note that the listener
     * is not guaranteed to be reachable after this call.
     * <p/>
     * This does not fire any event when switching from a
     * self-optimizing or a non-generational algorithm to a
     * generational algorithm, in which case the
     * Generational Garbage Collection Listener will be invoked
     * as well. This also applies to any increments and
     * decrements of the parameters that does not change the
     * type of the algorithm.
     *
     * @param listener a GarbageCollectionStrategyChangeListener
     *
     * @throws NotAvailableException is thrown if the interfaces is not available.
     */
    public void addGarbageCollectionStrategyChangeListener(
            GarbageCollectionStrategyChangeListener listener)
            throws NotAvailableException;

    /**
     * Removes a listener for gc strategy changes (including memory settings).
     *
     * @param listener a GarbageCollectionStrategyChangeListener
     *
     * @throws NotAvailableException is thrown if the interfaces is not available
     */
    public void removeGarbageCollectionStrategyChangeListener(
            GarbageCollectionStrategyChangeListener listener)
            throws NotAvailableException;
}
