package com.bea.jvm;

import java.security.BasicPermission;

/**
 * Permission for using the management API without restrictions.
 * Permission name is used as key.
 */
public class ManagementPermission extends BasicPermission
{
	public static final String CREATE_INSTANCE = "createInstance";

	public ManagementPermission(String key)
	{
		super(key);
	}

	/**
	 * BasicPermission ignores the action string, so only the key decides a match.
	 */
	public ManagementPermission(String key, String action)
	{
		super(key, action);
	}
}
