package com.bea.jvm;

/**
 * This exception is thrown if a class that is to be redefined are of the wrong
 * type.
 */
public class ClassRedefinitionException extends RuntimeException
{
	/**
	 * Unchecked, unlike the other exceptions in this package, so callers need not declare it.
	 */
	public ClassRedefinitionException()
	{
		super();
	}

	public ClassRedefinitionException(String s)
	{
		super(s);
	}
}
