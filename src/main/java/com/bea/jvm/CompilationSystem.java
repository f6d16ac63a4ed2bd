package com.bea.jvm;

import com.bea.jvm.event.CompilationListener;

/**
 * The code generation system of the JVM. Listeners added here are told about
 * the code that the JVM generates.
 *
 * @see com.bea.jvm.event.CompilationEvent
 */
public interface CompilationSystem extends JVMComponent {
    /**
     * Adds a listener for method and constructor compilations.
     *
     * @param listener the listener
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void addCompilationListener(CompilationListener listener) throws NotAvailableException;

    /**
     * Removes a listener that has been added through addCompilationListener.
     *
     * @param listener the listener
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    void removeCompilationListener(CompilationListener listener) throws NotAvailableException;
}
