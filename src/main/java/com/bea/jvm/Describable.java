package com.bea.jvm;

/**
 * This is a base interface for everything in the management system that
 * can describe itself.
 */
public interface Describable {
    /**
     * Gets a description of this object.
     *
     * @return the description
     */
    String getDescription();
}
