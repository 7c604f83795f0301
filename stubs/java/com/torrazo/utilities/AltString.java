// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities;

public class AltString
{
    public static String quote(String s)
    {
        return "\"" + s + "\"";
    }

    /**
     * Decimal, or hexadecimal after "0x".
     */
    public static boolean stringIsInt(String s)
    {
        try
        {
            stringToLong(s);
            return true;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    public static int stringToInt(String s)
    {
        return Math.toIntExact(stringToLong(s));
    }

    public static long stringToLong(String s)
    {
        if (s.startsWith("0x") || s.startsWith("0X"))
            return Long.parseLong(s.substring(2), 16);
        return Long.parseLong(s);
    }
}
