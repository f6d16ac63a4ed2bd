package com.bea.jvm;

/**
 * This is a base interface for the components of the JVM, such as the memory
 * system or the class library. A component is fetched from the JVM instance.
 *
 * @see JVM
 */
public interface JVMComponent extends Describable {
}
