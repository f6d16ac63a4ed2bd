package com.bea.jvm.event;

import java.util.EventObject;

/**
 * This event is fired when the JVM loads or unlods a class.
 *
 */
public class ClassLoadEvent extends EventObject
{
	public static final int CLASS_LOADED = 0;
	public static final int CLASS_UNLOADED = 1;

	private int m_eventType;

	/**
	 * Creates a ClassLoadEvent.
	 *
	 * @param clazz the affected class
	 * @param eventType the event type
	 */
	public ClassLoadEvent(Class clazz, int eventType)
	{
		// EventObject rejects a null source, so clazz must not be null. getClassObject casts the
		// source back to Class.
		super(clazz);
		// Not checked against CLASS_LOADED or CLASS_UNLOADED, so any int is kept.
		m_eventType = eventType;
	}

	/**
	 * Gets the type of this event.
	 *
	 * @return the event type
	 * 
	 * @see #CLASS_LOADED
	 * @see #CLASS_UNLOADED
	 */
	public int getEventType()
	{
		return m_eventType;
	}

	/**
	 * Gets the class that is affected.
	 *
	 * @return the affected class
	 */
	public Class getClassObject()
	{
		return (Class)getSource();
	}
}
