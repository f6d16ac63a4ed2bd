package com.bea.jvm.event;

import com.bea.jvm.CodeGenerationStrategy;
import com.bea.jvm.NotAvailableException;
import com.bea.jvm.OptimizationLevel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * This event is fired when the compilation system generates new code. Note that, depending
 * on the strategy of the compilation system, a recompilation of a method may cause the
 * JVM to actually throw away the existing method and generate a new one.
 *
 *
 */
public class CompilationEvent extends EventObject {
    /**
     * Stays null unless a legacy constructor or the four-argument constructor sets it.
     */
    private OptimizationLevel m_optimizationLevel;
    /**
     * Stays null when a legacy constructor is used.
     */
    private CodeGenerationStrategy m_strategy;
    /**
     * Stored as given in nanoseconds and never checked for sign.
     */
    private long m_compilationTime;

    /**
     * Legacy constructor; prints a warning when used.
     *
     * @param method                   the method compiled
     * @param optimizationLevel        the optimization level
     * @param compilationTime          the compilation time in nanos
     */
    public CompilationEvent(Method method, OptimizationLevel optimizationLevel,
                            long compilationTime) {
        super(method);
        m_compilationTime = compilationTime;
        m_optimizationLevel = optimizationLevel;

        // This goes to standard output every time such an event is built, so the legacy path is
        // noisy under frequent compilation.
        System.out.println("Warning! Using a deprecated CompilationEventConstructor! (1)");
    }

    public CompilationEvent(Method method, CodeGenerationStrategy strategy,
                            long compilationTime) {
        super(method);
        m_strategy = strategy;
        m_compilationTime = compilationTime;
    }

    /**
     * Legacy constructor; prints a warning when used.
     *
     * @param constructor           the constructor compiled
     * @param optimizationLevel     the optimization level
     * @param compilationTime       the compilation time in nanoseconds
     */
    public CompilationEvent(Constructor constructor,
                            OptimizationLevel optimizationLevel,
                            long compilationTime) {
        super(constructor);
        m_compilationTime = compilationTime;
        m_optimizationLevel = optimizationLevel;

        System.out.println("Warning! Using a deprecated CompilationEventConstructor! (1)");

    }

    public CompilationEvent(Constructor constructor, CodeGenerationStrategy strategy,
                            long compilationTime) {
        super(constructor);
        m_strategy = strategy;
        m_compilationTime = compilationTime;
    }

    /**
     * The source may be any non-null object. If it is neither a Method nor a Constructor,
     * getMethod and getConstructor both return null and hasConstructor returns false. Either level
     * or strategy may be null.
     */
    public CompilationEvent(Object source,
                            CodeGenerationStrategy strategy,
                            OptimizationLevel optimizationLevel,
                            long compilationTime) {
        super(source);
        m_strategy = strategy;
        m_optimizationLevel = optimizationLevel;
        m_compilationTime = compilationTime;
    }

    /**
     * Gets the optimization level.
     *
     * @return the optimization level, or null if none was given
     */
    public OptimizationLevel getOptimizationLevel() {
        return m_optimizationLevel;
    }

    /**
     * Returns the method that was compiled. If it wasn't a compiled
     * method, null is returned. Check hasConstructor() to figure out
     * if that was the case.
     *
     * @return the method that was compiled or null if it wasn't compiled
     *
     */
    public Method getMethod() throws NotAvailableException {
        // NotAvailableException is declared but never thrown by this body. The result is null for
        // constructor sources.
        if (getSource() instanceof Method)
            return (Method) getSource();
        return null;
    }

    /**
     * Returns the constructor that was compiled. If it wasn't a compiled
     * constructor, null is returned. Check hasConstructor() to figure out
     * if that was the case.
     *
     * @return the constructor that was compiled or null if it wasn't compiled
     *
     */
    public Constructor getConstructor() throws NotAvailableException {
        if (getSource() instanceof Constructor)
            return (Constructor) getSource();
        return null;
    }

    /**
     * Checks if the event was fired due to a constructor compilation.
     * 
     * @return  true if the event was fired due to a constructor compilation. 
     * False if a method was compiled.
     */
    public boolean hasConstructor() {
        // A false result does not prove a method was compiled, because other source types also
        // give false.
        if (getSource() instanceof Constructor)
            return true;
        return false;
    }

    /**
     * Gets the compilation time in nanoseconds.
     *
     * @return the compilation time measured in nanoseconds
     */
    public long getCompilationTime() {
        return m_compilationTime;
    }

    /**
     * Gets the code generation strategy used for the compilation.
     *
     * @return the code generation strategy, or null if none was given
     */
    public CodeGenerationStrategy getCodeGenerationStrategy() {
        return m_strategy;
    }
}
