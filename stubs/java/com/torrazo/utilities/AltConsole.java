// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities;

public class AltConsole
{
    /**
     * Reports the problem and ends the program.
     */
    public static void die(Throwable t)
    {
        t.printStackTrace();
        System.exit(1);
    }
}
