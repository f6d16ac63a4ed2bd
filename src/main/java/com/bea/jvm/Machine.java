package com.bea.jvm;

/**
 * The machine that is running the JVM. Its description tells its processors
 * and memory.
 */
public interface Machine extends JVMComponent {
}
