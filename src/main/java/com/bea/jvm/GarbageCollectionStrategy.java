package com.bea.jvm;

import java.util.Properties;

/**
 * This is        a base interface for the different strategies used by
 * the garbage collection system of the JRockit JVM.  Note that great care
 * should be taken in tuning the properties when several gc strategies
 * in a VM. When using a self tuning strategy, such as
 * <i>sweep=true mark=false</i>, note that even though all properties
 * are available, they may not have any effect on the JVM.
 */
public interface GarbageCollectionStrategy extends Describable {
    /**
     * A string identifying if the strategy should make use of
     * sweeping or not. Note that the allocator looking for a
     * chunk of memory large enough, needed for a TLH, may choose
     * to compact the heap at allocation time, even though sweep
     * is set to false.
     * The value should be set to either "true" or "false".
     */
    public static final String PROPERTY_SWEEP = "sweep";

    /**
     * A string identifying if the strategy will mark the heap.
     * The value should be set to either "true" or "false".
     */
    public static final String PROPERTY_MARK = "mark";

    /**
     * A string identifying if the strategy should collect the heap
     * generationally.
     * The value should be set to either "true" or "false".
     */
    public static final String PROPERTY_GENERATIONAL = "generational";

    /**
     * A string identifying if the strategy should scale itself to
     * multiple processors.
     * The value should be set to either "true" or "false".
     */
    public static final String VALUE_PARALLEL = "parallel";

    /**
     * A string identifying if the strategy should execute concurrently
     * with application threads.
     * The value should be set to either "true" or "false".
     */
    public static final String VALUE_CONCURRENT = "concurrent";

    /**
     * Some default properties.
     */
    public static final String VALUE_TRUE = "true";

    /**
     * VALUE_TRUE and VALUE_FALSE are the texts expected for the flag keys above, such as
     * PROPERTY_SWEEP or PROPERTY_MARK. Properties.getProperty returns null for any value that is
     * not a String, so flags must be stored as these strings and not as Boolean objects. Otherwise
     * a reader of getStrategyProperties sees null instead of the setting.
     */
    public static final String VALUE_FALSE = "false";

    /**
     * Method to return the current properties
     */
    Properties getStrategyProperties();
}
