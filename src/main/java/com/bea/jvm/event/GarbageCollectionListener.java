package com.bea.jvm.event;

import java.util.EventListener;

/**
 * This interface should be implemented by all listeners
 * that needs to know about new gc events.
 * 
 *
 */
public interface GarbageCollectionListener extends EventListener
{
	/**
	 * Callback method for new gc's.
	 * @param event the event
	 */
	void onGarbageCollection(GarbageCollectionEvent event);
}
