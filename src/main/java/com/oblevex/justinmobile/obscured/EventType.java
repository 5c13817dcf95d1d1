/*
 * Marker interface with no methods, implemented by the event enums.
 */
package com.oblevex.justinmobile.obscured;

public interface EventType
{
	
}
