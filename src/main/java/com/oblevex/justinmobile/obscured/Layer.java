package com.oblevex.justinmobile.obscured;

/**
 * The top of a card emulation stack: takes each command APDU and returns the response APDU.
 */
public interface Layer
{
	byte[] process(byte[] data);

	void cleanUp();

	void setMaxLength(int maxLength);

	/**
	 * JustinHceService calls this on deactivation and then drops the layer.
	 */
	void disconnect();
}
