package com.bea.jvm;

import com.bea.jvm.event.ClassLoadListener;

import java.util.Collection;

/**
 * The class loading system of the JVM.  The class library allows access to the
 * classes that are loaded in the JVM. It also provides a way to tune class
 * loading. To use this interface, the runtime permission
 * <i>com.bea.jvm.ManagementPermission <jvmId></i> is needed.
 */
public interface ClassLibrary extends JVMComponent {
    /**
     * Gets all the class loaders currently active in the JVM.
     *
     * @return all class loaders
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    Collection getAllClassLoaders() throws NotAvailableException;

    /**
     * Load and return a class with a given name and a given ClassLoader. The
     * <tt>static</tt>-blocks of the class are only executed if initialization
     * is requested. This functionality is similar to
     * <code>Class.forName(name, initialize, loader)</code>.
     *
     * @param name       the name of the class to be returned
     * @param loader     the classloader to use when loading the class
     * @param initialize whether the class shall be initialized
     */
    Class getClass(String name, ClassLoader loader, boolean initialize) throws NotAvailableException, ClassNotFoundException;

    /**
     * Load and return a class with a given name and a given ClassLoader. No
     * initialization is done, that is, the <tt>static</tt>-blocks of the class
     * is not executed, nor will the class be linked. This functionality is
     * identical to <code>getClass(name, loader, false)</code>.
     *
     * @param name   the name of the class to be returned
     * @param loader the classloader to use when loading the class
     */
    Class getClass(String name, ClassLoader loader) throws NotAvailableException, ClassNotFoundException;

    /**
     * Gets all the class objects for a given class name in the JVM. If the class is loaded by
     * several class loaders, several class objects will be returned.
     *
     * @param className the name of the class
     *
     * @return all class objects for the given class name
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     * @throws ClassNotFoundException is thrown if no classes with the given name is found.
     */
    Collection getAllClasses(String className) throws NotAvailableException, ClassNotFoundException;

    /**
     * Gets all the class objects loaded by the given class loader.
     *
     * @param loader the source class loader
     *
     * @return all class objects loaded by the given class loader
     *
     * @throws NotAvailableException is thrown if the interface is not available.
     */
    Collection getAllClasses(ClassLoader loader) throws NotAvailableException;

    /**
     * Adds a ClassLoadListener which listens to Class Load and Unload for a specific ClassLoader. The listener is 
     * automatically removed when the ClassLoader is destroyed.
     * 
     * @param   listener the listener to add. The listener implements the interface ClassLoadListener.
     * @param   loader the loader to listen to.
     * 
     * @throws  NotAvailableException is thrown if the interface is not available.  
     */
    void addClassLoadListener(ClassLoader loader, ClassLoadListener listener) throws NotAvailableException;

    /**
     * Adds a listener for Class Load and Unload. 
     * 
     * @param   listener the listener to add. The added listener implements the 
     *          interface ClassLoadListener.
     *          Note that the object listener is strongly reachable from this
     *          instance of JVM after this call.
     * @throws  NotAvailableException is thrown if the interface is not available.  
     */
    void addClassLoadListener(ClassLoadListener listener) throws NotAvailableException;
    
    /**
     * Removes a Class Load listener that has been added through addClassLoadListener.
     * 
     * @param   listener the listener to be removed. The implements the interface ClassLoadListener.
     * @throws  NotAvailableException is thrown if the interface is not available.
     */
    void removeClassLoadListener(ClassLoadListener listener) throws NotAvailableException;

    /**
     * Reloads the given class with the given classFile data starting from offset for length bytes.
     * This data is completely disconnected from the class file data used to originally build the class.
     * The user can choose to modify any particular class member or its code, but the core data of the
     * class must be used as given. Most notably the original class name has to be given, and is not part
     * of the classFile byte array.
     * <p>The redefineClass function works on a mutual basis with setClassPreProcessor. What that means
     * is that the pre-processor can call redefineClass to load new classes before the class load is
     * finally finished. Once a class has been (re)defined successfully, it is not ready for use until
     * the currently running pre-processor (if any) has finished.
     * <p><strong>Warning!</strong> The method and field inheritance of the class must not change.
     * @param theClass the java.lang.Class to redefine.
     * @param classFile the class file data.
     * @param offset the offset into the class file data where the data starts.
     * @param length the length of the class (so offset+length is the first position in the array after the class) 
     * @throws NotAvailableException is thrown if redefining classes is not supported by the jvm.
     * @throws ClassRedefinitionException is thrown if the redefinition operation failed for some reason.
     */
    void redefineClass( Class theClass, byte[] classFile, int offset, int length ) throws NotAvailableException, ClassRedefinitionException;
    
    /**
     * Allows the use of a class pre-processor. When configured, the pre-processor will be invoked every time
     * a class is loaded. It may choose to redefine the class when necessary.
     * <p>When the pre-processor finishes parsing, classes earlier redefinied in the process may now be ready
     * for use.
     * 
     * @param preprocessor a ClassPreprocessor instance. It may be null if no pre-processor is wanted.
     * 
     * @throws NotAvailableException is thrown if pre-processing is not supported by the jvm
     */
    void setClassPreProcessor( ClassPreProcessor preprocessor ) throws NotAvailableException;
    
    /**
     * Retreives the current ClassPreProcessor.
     * @return the pre-processor that was set through setClassPreProcessor, or null if none has been set.
     * @throws NotAvailableException is thrown if pre-processing is not supported by the jvm
     */
    ClassPreProcessor getClassPreProcessor() throws NotAvailableException;
}
