// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;

/**
 * A catalog card that reports loading problems to a logger.
 */
public interface ICatalogCard2 extends ICatalogCard
{
    <T> T getObject(Class<T> type, IMessageLogger logger);
}
