package com.bea.jvm;

/**
 * This is a base interface for the different strategies used by
 * the code generation system of the JRockit JVM.
 */
public interface CodeGenerationStrategy extends Describable{

	/**
	 * Returns an integer which represents the strategy. Different values correspond
	 * to different types of compilers in the JRockit JVM. 
	 * @return an integer representing the code generation strategy.
	 */
    int getLevel();

    /**
     * Returns a short string describing the different properties of the strategy.
     * @return a string describing the strategy
     */
    String getDescription();
}
