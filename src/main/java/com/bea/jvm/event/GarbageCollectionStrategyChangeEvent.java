package com.bea.jvm.event;

import com.bea.jvm.GarbageCollectionStrategy;

import java.util.EventObject;

/**
 * This event is fired when a garbage collector changes strategy.  In case
 * of a environment variable change, where no timestamp can be used, function
 * getTime will return system uptime since VM was started.  
 * 
 *
 */
public class GarbageCollectionStrategyChangeEvent extends EventObject {
    /**
     * All fields are final, so the event cannot change after construction.
     */
    private final long m_time;
    private final GarbageCollectionStrategy m_previous;
    private final GarbageCollectionStrategy m_next;


    /**
     * Previous and next are not checked. Either may be null, which toString prints as "null".
     */
    public GarbageCollectionStrategyChangeEvent(Object source,
            long time,
            GarbageCollectionStrategy previous,
            GarbageCollectionStrategy next) {
        super(source);
        // This is either wall-clock milliseconds or uptime, so times from different kinds of
        // change are not comparable.
        m_time = time;
        m_previous = previous;
        m_next = next;
    }

    /**
     * Returns the time of the strategy change.  Will return a timestamp such
     * as System.currentTimeMillis, or if change is environment specific, then
     * system uptime will be returned.
     *
     * @return the time of change
     */
    public long getTime() {
        return m_time;
    }

    public GarbageCollectionStrategy getNext() {
        return m_next;
    }

    public GarbageCollectionStrategy getPrevious() {
        return m_previous;
    }

    public String toString() {
        // 160 is only the initial capacity. Longer output grows the buffer.
        StringBuffer buf = new StringBuffer(160);
        buf.append("GarbageCollectionStrategyChangeEvent [");
        buf.append("time=").append(getTime()).append("; ");
        buf.append("previous=(").append(getPrevious()).append("); ");
        buf.append("next=(").append(getNext()).append(")]");
        return buf.toString();
    }
}
