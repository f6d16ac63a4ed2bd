package com.bea.jvm;

/**
 * This exception is thrown if a thread with a specified ID can not be found.
 */
public class NoSuchThreadException extends Exception
{
	/**
	 * Checked, so callers must catch or declare it.
	 */
	public NoSuchThreadException()
	{
		super();
	}

	public NoSuchThreadException(String s)
	{
		super(s);
	}
}
