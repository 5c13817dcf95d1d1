package com.oblevex.justinmobile.obscured;

/**
 * It matches ProtocolContext except that it holds no response.
 */
public final class ConnectionState2 extends ConnectionStateData
{
	public String message;
	
	/**
	 * Resets all retrieved data
	 */
	public void clear()
	{
		message = null;
		error = null;

	}
}
