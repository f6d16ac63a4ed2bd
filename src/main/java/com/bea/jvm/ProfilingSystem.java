package com.bea.jvm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Profile information from JRockit.
 *
 */
public interface ProfilingSystem extends JVMComponent {
    /**
     * Tells the profiling system to enable invocation counting for the method.
     *
     * @param method  the method to profiles
     * @param enabled if invocation count shall be enabled
     *
     * @throws NotAvailableException is thrown if the system does not support invocation count.
     * @throws UnapplicableMethodException is thrown if invocation count can't be enabled
     *                                     for the specified method.
     */
    void setInvocationCountEnabled(Method method, boolean enabled)
            throws NotAvailableException, UnapplicableMethodException;

    /**
     * Tells the profiling system to enable invocation counting for the constructor.
     *
     * @param constructor the constructor to profile
     * @param enabled     if invocation count shall be enabled
     *
     * @throws NotAvailableException is thrown if the system does not support invocation count.
     */
    void setInvocationCountEnabled(Constructor constructor, boolean enabled)
            throws NotAvailableException;

    /**
     * Tells the profiling system if invocation counting for the method is enabled.
     *
     * @param method the method to profile
     *
     * @throws NotAvailableException is thrown if the system does not support invocation count.
     * @throws UnapplicableMethodException is thrown if invocation count can't be enabled
     *                                     for the specified method.
     */
    boolean isInvocationCountEnabled(Method method)
            throws NotAvailableException, UnapplicableMethodException;

    /**
     * Tells the profiling system if invocation counting for the constructor 
     * is enabled.
     *
     * @param constructor the constructor to profile
     *
     * @throws NotAvailableException       is thrown if the system does not support invocation count.
     */
    boolean isInvocationCountEnabled(Constructor constructor)
            throws NotAvailableException;

    /**
     * Gets the current invocation count.
     *
     * @param method the method to profile
     *
     * @throws NotAvailableException is thrown if the system does not support invocation count.
     * @throws UnapplicableMethodException is thrown if invocation count can't be enabled for the specified method.
     *
     * @return current invocation count
     */
    long getInvocationCount(Method method)
            throws NotAvailableException, UnapplicableMethodException;

    /**
     * Gets the current invocation count.
     *
     * @param constructor the constructor to profile
     *
     * @return current invocation count
     *
     * @throws NotAvailableException   is thrown if the system does not support invocation
     *                                 count.
     * @throws UnapplicableMethodException is thrown if invocation count can't be enabled
     *                                     for the specified method.
     */
    long getInvocationCount(Constructor constructor)
            throws NotAvailableException,
            UnapplicableMethodException;

    /**
     * Tells the profiling system to enable timing for the method.
     *
     * @param method  the method to profiles
     * @param enabled if timing statistics shall be enabled
     *
     * @throws NotAvailableException is thrown if the system does not support timing.
     * @throws UnapplicableMethodException is thrown if timing can't be enabled for the
     *                                     specified method.
     */
    void setTimingEnabled(Method method, boolean enabled)
            throws NotAvailableException, UnapplicableMethodException;

    /**
     * Tells the profiling system to enable timing for the constructor.
     *
     * @param constructor the constructor to profile
     * @param enabled     if timing statistics shall be enabled
     *
     * @throws NotAvailableException is thrown if the system does not support timing.
     */
    void setTimingEnabled(Constructor constructor, boolean enabled)
            throws NotAvailableException;

    /**
     * Tells the profiling system if timing is enabled for the method.
     *
     * @param method the method to check for timing statistics.
     *
     * @throws NotAvailableException is thrown if the system does not support timing.
     * @throws UnapplicableMethodException is thrown if timing can't be enabled for the
     *                                     specified method.
     */
    boolean isTimingEnabled(Method method)
            throws NotAvailableException, UnapplicableMethodException;

    /**
     * Tells the profiling system if timing is enabled for the constructor.
     *
     * @param constructor the constructor to profile
     *
     * @throws NotAvailableException is thrown if the system does not support timing.
     */
    boolean isTimingEnabled(Constructor constructor)
            throws NotAvailableException;

    /**
     * Gets the current amount of time spent in the method. 
     * The time is returned in nanoseconds.
     *
     * @param method the method to profile
     *
     * @return current amount of time spent in the method
     *
     * @throws NotAvailableException is thrown if the system does not
     *                               support timing for the method.
     * @throws UnapplicableMethodException is thrown if the method is
     *                                     not supported.
     */
    long getTiming(Method method)
            throws NotAvailableException, UnapplicableMethodException;

    /**
     * Gets the current amount of time spent in the constructor. 
     * The time is returned in nanoseconds.
     *
     * @param constructor the constructor to profile
     *
     * @return current amount of time spent in the constructor
     *
     * @throws NotAvailableException is thrown if the system does not
     *                               support timing for the constructor.
     */
    long getTiming(Constructor constructor)
            throws NotAvailableException;
    
     /**
      * If you enable exception counting for a class, not only are all the
      * below methods usable. In addition if you enable an exception
      * counter for java.lang.Exception you activate counting for
      * all exceptions. And all duplicate events will be removed.
      * Setting this to true means that subclasses will also be counted.
      * 
      * @param clazz Which exception you want the event caused by.
      * @param enabled Whether an exception event causes a count.
      * @param subclasses Applies to this setting and subclasses.
      * @throws ClassCastException In you pass a class that doesn't inherit from java.lang.Exception.
      */
     void setExceptionCountEnabled(Class clazz, boolean enabled, boolean subclasses) throws ClassCastException;
     /**
      * Get the event count of a specific Exception. Counting must of course
      * be enable for i.e. by a call to setExceptionEnabled.
      * 
      * @param clazz The class that counts.
      * @return The current count.
      * @throws ClassCastException In you pass a class that doesn't inherit from java.lang.Exception.
      */
     long getExceptionCount( Class clazz ) throws ClassCastException;
     /**
      * Is an specific Exception counted in some manner?
      * 
      * @param clazz the exception class to check
      * @return whether counting is enabled for the exception class
      * @throws ClassCastException In you pass a class that doesn't inherit from java.lang.Exception.
      */
     boolean isExceptionCountEnabled( Class clazz ) throws ClassCastException;
}
