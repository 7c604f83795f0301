// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.librarianinterfaces;

public interface IVersion
{
    String getShortString();

    String toString();
}
