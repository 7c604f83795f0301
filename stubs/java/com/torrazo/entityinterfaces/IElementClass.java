// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.IVersion;

public interface IElementClass<T>
{
    String getName();

    IVersion getVersion();

    T newInstance();
}
