package com.oblevex.justinmobile.obscured;

/**
 * Two values from one decoding step, such as a decoded value and the position after it.
 */
class DecodeResult
{
	/**
	 * Both values are untyped, so callers must cast each back to the type the decoder stored.
	 */
	private final Object first;
	private final Object second;

	DecodeResult(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}

	Object getFirst()
	{
		return first;
	}

	Object getSecond()
	{
		return second;
	}
}
