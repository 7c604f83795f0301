// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities;

import java.util.ResourceBundle;

public class StringResource
{
    /**
     * The text stored under the constant's name in the properties file named after its enum.
     */
    public static String getResourceString(Enum<?> key)
    {
        return ResourceBundle.getBundle(key.getDeclaringClass().getName()).getString(key.name());
    }
}
