package com.oblevex.justinmobile.obscured;

/**
 * BER encoding form: the constructed bit of the identifier octet.
 */
public enum DataType
{
	/**
	 * The value is the identifier octet's 0x20 bit shifted down, giving 1 when the bit is set.
	 */
	Primitive(0), Constructed(1);

	private final int value;

	DataType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
