// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities;

public class Utilities
{
    public static void sleep(long milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
