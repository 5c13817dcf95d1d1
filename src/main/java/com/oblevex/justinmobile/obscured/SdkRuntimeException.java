/*
 * Abstract unchecked base exception that adds no members of its own.
 */
package com.oblevex.justinmobile.obscured;

public abstract class SdkRuntimeException extends RuntimeException { }
