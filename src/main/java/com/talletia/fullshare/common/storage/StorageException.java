/*
 * Checked exception whose getMessage returns the text given to its constructor.
 */
package com.talletia.fullshare.common.storage;

public class StorageException extends Exception
{
	private String message = null;
	
	public StorageException(String msg)
	{
		super();
		message = msg;
	}
	
	@Override
	public String getMessage()
	{
		return message;
	}
}
