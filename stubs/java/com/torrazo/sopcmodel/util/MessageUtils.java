// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;

/**
 * Each text is a format string: its enum's toString, formatted with the arguments.
 */
public class MessageUtils
{
    public static void warningF(IMessageLogger logger, Object culprit, EMessageID id, Enum<?> text, Object... args)
    {
        send(logger, culprit, id, EMessageLevel.Warning, text, args);
    }

    public static void errorF(IMessageLogger logger, Object culprit, EMessageID id, Enum<?> text, Object... args)
    {
        send(logger, culprit, id, EMessageLevel.Error, text, args);
    }

    public static void progressF(IMessageLogger logger, Enum<?> text, Object... args)
    {
        send(logger, null, EMessageID.Other, EMessageLevel.Progress, text, args);
    }

    private static void send(IMessageLogger logger, Object culprit, EMessageID id, EMessageLevel level, Enum<?> text, Object[] args)
    {
        Message message = Message.create(id);
        message.setLevel(level);
        message.setObject(culprit);
        message.setProblemDescription(String.format(text.toString(), args));
        logger.receiveMessage(message);
    }
}
