package com.oblevex.justinmobile.obscured;

/**
 * The peer speaks a stack version this SDK does not know.
 */
public class UnknownStackVersionException extends RuntimeException
{
	/**
	 * Unchecked, so version handling can throw it without throws clauses.
	 */
	public UnknownStackVersionException(String message)
	{
		super(message);
	}
}
