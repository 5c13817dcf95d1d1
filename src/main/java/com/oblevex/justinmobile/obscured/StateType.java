package com.oblevex.justinmobile.obscured;

/**
 * It is a marker, so any enum can name the states of a machine.
 */
public interface StateType
{
	/**
	 * Matches Enum.name(), so any enum implements this with no extra code.
	 */
	String name();
}
