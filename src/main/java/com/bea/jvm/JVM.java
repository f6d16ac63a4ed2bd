package com.bea.jvm;

import java.util.Collection;

/**
 * This class represents the top object in the management system. It can be 
 * fetched, using JVMFactory.getJVM(). The JVM instance holds the capabilities
 * of the JVM. It also contains a link to a set of components of the JVM.
 * 
 * @see JVMFactory
 */
public interface JVM extends Describable {
    /**
     * Gets the thread system in the JVM.
     *
     * @return the thread system
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    ThreadSystem getThreadSystem() throws NotAvailableException;

    /**
     * Gets the memory system in the JVM.
     *
     * @return the memory system
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    MemorySystem getMemorySystem() throws NotAvailableException;

    /**
     * Gets the class loading system in the JVM.
     * 
     * @return the class library system
     * 
     * @throws NotAvailableException is throws if the interface is not available.
     */
    ClassLibrary getClassLibrary() throws NotAvailableException;

    /**
     * Gets the operating system that is running the JVM.
     *
     * @return the operating system
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    OperatingSystem getOperatingSystem() throws NotAvailableException;

    /**
     * Gets the code generation system used by the JVM.
     *
     * @return the compilation system
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    CompilationSystem getCompilationSystem() throws NotAvailableException;

    /**
     * Gets the profile system in the JVM.
     * 
     * @return the profile system used by the JVM
     * 
     * @throws NotAvailableException is thrown if the system is not supported
     */
    ProfilingSystem getProfilingSystem() throws NotAvailableException;

    /**
     * Gets the machine running the JVM.
     * 
     * @return the machine running the JVM
     * 
     * @throws NotAvailableException is thrown if the system is not supported
     */
    Machine getMachine() throws NotAvailableException;

    /**
     * Identifies the JVM vendor.
     *
     * @return the vendor name
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    String getVendor() throws NotAvailableException;

    /**
     * Gets the version that is running on.
     *
     * @return the version string
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    String getVersion() throws NotAvailableException;

    /**
     * Gets the JVM implementation name.
     *
     * @throws NotAvailableException is throws if the interface is not available.
     */
    String getName() throws NotAvailableException;

    /**
     * Suggests that the JVM migrates to the given
     * set of processors. Note that no threads will migrate to 
     * the same processor unless explicitely migrated to that
     * processor by the application.
     * @param processorSet a set of processeors
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     * @throws IllegalArgumentException is thrown if the set contains illegal values
     */
    void suggestProcessAffinity(Collection processorSet) throws NotAvailableException;

    /**
     * Gets the current set of processeors for where the JVM can
     * execute. Note that at the moment, only one set is returned,
     * since all threads run at the same pool of processors in JRockit.
     *
     * @return the current process affinity
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    Collection getProcessAffinity() throws NotAvailableException;

    /**
     * Gets the time of which the JVM started. The value is measured in milliseconds.
     * 
     * @return wall clock time in milliseconds when the JVM started
     * 
    * @throws NotAvailableException is thrown if the interface is not available.
     */
    long getStartTime() throws NotAvailableException;

    /**
     * Gets the current load on the JVM, that is, how much it uses
     * of the resources of the machine. This is a number between 0 and 100. Note that
     * this value will not reflect extreme things such as swapping, IO or suspensions. 
     * The value is given as a floor value.
     * 
     * @return a value between 0 and 100, indicationg the current jvm load
     * 
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    double getJVMLoad() throws NotAvailableException;

    /**
     * Gets a description of the JVM.
     *
     * @return the description
     */
    String getDescription();

    /**
     * Gets the JVM init args.
     *
     * @return the vmargs
     */
    String getJVMInitArgs();

    /**
     * Gets the Java command line that started the JVM.
     *
     * @return JVM command line arguments
     */
    String getJavaCommandLine();
}
