package com.oblevex.justinmobile.obscured;

/**
 * clear() drops the message, error and response so the context can be reused.
 */
public final class ProtocolContext extends ConnectionStateData
{

	public String message;
	public AuditTrail response;
	/** The nonce the lock sent, in hex, until it is answered. */
	public String randomNonce;
	/**
	 * Resets all retrieved data
	 */
	public void clear()
	{
		this.message = null;
		this.error = null;
		this.response = null;
		this.randomNonce = null;
	}
}
