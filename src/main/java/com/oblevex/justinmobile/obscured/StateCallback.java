package com.oblevex.justinmobile.obscured;

/**
 * Marker for everything the CallbackRegistry holds.
 */
public interface StateCallback
{
}
