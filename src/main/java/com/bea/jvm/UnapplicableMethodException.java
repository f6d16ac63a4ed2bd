package com.bea.jvm;

/**
 * This exception is thrown if a method can't be used. The most common cause of this is the use
 * of a constructor when a method is required (or the other way around). In some cases one
 * may also use this exception if it isn't possible to perform an action on a target method. 
 */
public class UnapplicableMethodException extends Exception
{
	/**
	 * Checked, unlike ClassRedefinitionException, so profiling methods list it in their throws
	 * clauses.
	 */
	public UnapplicableMethodException()
	{
		super();
	}

	public UnapplicableMethodException(String s)
	{
		super(s);
	}
}
