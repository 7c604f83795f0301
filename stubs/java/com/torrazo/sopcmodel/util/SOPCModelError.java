// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.util;

public class SOPCModelError extends RuntimeException
{
    private SOPCModelError(String message)
    {
        super(message);
    }

    public static void toss(String message)
    {
        throw new SOPCModelError(message);
    }
}
