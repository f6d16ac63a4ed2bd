package com.bea.jvm;

/**
 * A class pre-processor is invoked every time a class is loaded, while it is set
 * through ClassLibrary.setClassPreProcessor.
 *
 * @see ClassLibrary
 */
public interface ClassPreProcessor {
    /**
     * Pre-processes the class file data of a class that is being loaded.
     *
     * @param classLoader the class loader that loads the class
     * @param className   the name of the class
     * @param classFile   the class file data
     *
     * @return the class file data to define
     */
    byte[] preProcess(ClassLoader classLoader, String className, byte[] classFile);
}
