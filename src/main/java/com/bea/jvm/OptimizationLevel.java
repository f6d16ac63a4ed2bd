package com.bea.jvm;

/**
 * The optimization level of a compilation, as given to the legacy
 * constructors of CompilationEvent.
 *
 * @see CodeGenerationStrategy
 */
public interface OptimizationLevel extends Describable {
}
