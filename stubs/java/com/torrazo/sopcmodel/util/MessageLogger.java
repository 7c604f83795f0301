// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every message it receives, and hands each on to its tee logger, if any.
 */
public class MessageLogger implements IMessageLogger
{
    private List<IMessage> messages = new ArrayList<IMessage>();
    private IMessageLogger teeLogger;

    public static MessageLogger create()
    {
        return new MessageLogger();
    }

    public void setTeeLogger(IMessageLogger teeLogger)
    {
        this.teeLogger = teeLogger;
    }

    public List<IMessage> getMessages()
    {
        return messages;
    }

    public void receiveMessage(IMessage message)
    {
        messages.add(message);
        if (teeLogger != null)
            teeLogger.receiveMessage(message);
    }
}
