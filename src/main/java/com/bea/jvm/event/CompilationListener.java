package com.bea.jvm.event;

import java.util.EventListener;

/**
 * This interface should be implemented by all listeners
 * interested in compilation events.
 * 
 */
public interface CompilationListener extends EventListener
{
	/**
	 * Callback methodfor a method compilation.
	 * @param event the event
	 */
	void onMethodCompilation(CompilationEvent event);
}
