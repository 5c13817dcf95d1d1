package com.oblevex.justinmobile.obscured;

/**
 * It matches ProtocolContext except that it holds no response.
 */
public final class ConnectionContext extends ConnectionStateData
{
	public String message;
	/** The lock's protocol version, as read from its protocol info. */
	public String lockVersion;
	
	/**
	 * Resets all retrieved data
	 */
	public void clear()
	{
		// Clears the inherited error as well, so nothing from an earlier connection remains.
		message = null;
		error = null;
		lockVersion = null;

	}
}
