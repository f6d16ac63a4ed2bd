package com.bea.jvm.event;

import java.util.EventListener;

/**
 * This interface should be implemented by all listeners
 * interested in garbage collector strategy change events.
 * 
 *
 */
public interface GarbageCollectionStrategyChangeListener extends EventListener
{
    /**
     * Parameter changes that keep the algorithm type fire no event here.
     */
    public void onGarbageCollectionStrategyChange(GarbageCollectionStrategyChangeEvent event);
}
