package com.bea.jvm.event;

import java.util.EventListener;

/**
 * This interface should be implemented by all listeners
 * interested in finalization events.
 * 
 *
 */
public interface FinalizationListener extends EventListener {
    /**
     * May also be called for failed finalizers when registered with includeFailures set.
     */
    void onObjectFinalization(FinalizationEvent event);
}
