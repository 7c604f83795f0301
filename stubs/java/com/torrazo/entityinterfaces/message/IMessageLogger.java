// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces.message;

public interface IMessageLogger
{
    void receiveMessage(IMessage message);
}
