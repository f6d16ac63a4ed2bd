package com.bea.jvm;

/**
 * The operating system that is running the JVM. Its description tells its
 * name, version and architecture.
 */
public interface OperatingSystem extends JVMComponent {
}
