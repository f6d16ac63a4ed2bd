package com.bea.jvm.event;

import java.util.EventListener;

/**
 * This interface should be implemented by all listeners
 * that want to listen to class load events.
 *
 */
public interface ClassLoadListener extends EventListener
{
	/**
	 * Callback method for class loading on.
	 *
	 * @param event the event
	 */
	public void onClassLoad(ClassLoadEvent event);
}
