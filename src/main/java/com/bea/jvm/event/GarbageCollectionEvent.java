package com.bea.jvm.event;

import com.bea.jvm.GarbageCollector;

import java.util.EventObject;

/**
 * This event is fired for garbage collection events.
 * 
 *
 */
public class GarbageCollectionEvent extends EventObject
{
	public static final int GC_COLLECTION_MAJOR = 0;
	public static final int GC_COLLECTION_MINOR = 1;

	private int m_eventType;
	private long m_start;
	private long m_end;

	/**
	 * Constructs a gc event.
	 * @param source the gc
	 * @param eventType the event type
	 */
	public GarbageCollectionEvent(GarbageCollector source, int eventType)
	{
		super(source);
		// The type is not checked against GC_COLLECTION_MAJOR or GC_COLLECTION_MINOR.
		m_eventType = eventType;
	}

	/**
	 * Constructs a gc event.
	 * @param source the gc
	 * @param eventType the event type
	 * @param start the start time
	 * @param end the end time
	 */
	public GarbageCollectionEvent(GarbageCollector source, int eventType, long start, long end)
	{
		// The two-argument constructor runs first to set the source and type. With that shorter
		// form, start and end stay 0, meaning no times are available.
		this(source, eventType);
		m_start = start;
		m_end = end;
	}

	/**
	 * Gets the event type.
	 * @return the event type
	 * @see #GC_COLLECTION_MAJOR
	 * @see #GC_COLLECTION_MINOR
	 */
	public int getEventType()
	{
		return m_eventType;
	}

	/**
	 * Retrieves the source of this event, that is, the gc.
	 * @return the gc
	 */
	public GarbageCollector getGarbageCollector()
	{
		// This cast always succeeds, since both constructors accept only a GarbageCollector.
		return (GarbageCollector)getSource();
	}

	/**
	 * Gets the start time of this garbage collection, if available
	 * @return the start time in nanoseconds
	 */
	public long getStartTime()
	{
		return m_start;
	}

	/**
	 * Gets the end time of this garbage collection, if available
	 * @return the end time in nanoseconds
	 */
	public long getEndTime()
	{
		return m_end;
	}
}
