// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.utilities.altNode;

public class AltNodeException extends RuntimeException
{
    public AltNodeException(String message)
    {
        super(message);
    }

    public AltNodeException(Throwable cause)
    {
        super(cause);
    }
}
