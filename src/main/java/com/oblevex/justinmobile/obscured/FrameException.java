package com.oblevex.justinmobile.obscured;

/**
 * A frame that a protocol layer cannot accept; the layers answer it with an error status.
 */
public class FrameException extends RuntimeException
{
	/**
	 * Unchecked, so it needs no throws clause. JustinHceService catches it while building a stack.
	 */
	public FrameException(String message)
	{
		super(message);
	}
}
