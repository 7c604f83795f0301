// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.librarianinterfaces;

/**
 * The tool's component library.
 */
public interface ILibrarian
{
    /**
     * With a version, that exact version only; with none, the highest. Null when there is no such
     * card. The last argument is null in every call this code makes.
     */
    ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, Object context);
}
