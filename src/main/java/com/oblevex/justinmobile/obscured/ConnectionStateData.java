/*
 * Adds a public error field to the base state context.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

public abstract class ConnectionStateData extends StateContext
{
	public JustinException error;
}
