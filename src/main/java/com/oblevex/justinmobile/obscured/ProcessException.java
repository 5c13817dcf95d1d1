/*
 * Checked, message-only exception that state actions declare when they cannot run.
 */
package com.oblevex.justinmobile.obscured;

public class ProcessException extends Exception
{
    public ProcessException(String message)
    {
        super(message);
    }
}
