package com.bea.jvm.event;

import java.util.EventObject;

/**
 * This event is fired when a finalize method is called by the JVM.
 * 
 *
 */
public class FinalizationEvent extends EventObject {
    private Throwable m_causeOfFailure;

    public FinalizationEvent(Object source) {
        super(source);
    }

    /**
     * A null cause makes this the same as the one-argument form.
     */
    public FinalizationEvent(Object source, Throwable causeOfFailure) {
        super(source);
        m_causeOfFailure = causeOfFailure;
    }

    public Object getObject() {
        return getSource();
    }

    public boolean finalizerFailed() {
        // A non-null cause is the only signal of a failed finalizer.
        return m_causeOfFailure != null;
    }

    public Throwable getCauseOfFailure() {
        return m_causeOfFailure;
    }
}
