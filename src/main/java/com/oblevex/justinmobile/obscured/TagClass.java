package com.oblevex.justinmobile.obscured;

/**
 * BER tag classes, in the order of their two identifier bits.
 */
public enum TagClass
{
	/**
	 * The value is the identifier octet's top two bits shifted down. For example, 0xA0 >> 6 gives
	 * 2, ContextSpecific.
	 */
	Universal(0), Application(1), ContextSpecific(2), Private(3);

	private final int value;

	TagClass(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
