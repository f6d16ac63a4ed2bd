package com.bea.jvm;

/**
 * This exception is thrown if a part of the management API is not available in the running JVM.
 */
public class NotAvailableException extends RuntimeException
{
	/**
	 * Unchecked, so JVMFactory and the interfaces may throw it without declaring it.
	 */
	public NotAvailableException()
	{
		super();
	}

	public NotAvailableException(String s)
	{
		super(s);
	}
}
