// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;

public class Message implements IMessage
{
    private EMessageID    id;
    private EMessageLevel level = EMessageLevel.Info;
    private Object        object;
    private String        objectName;
    private String        problemDescription;

    public static Message create(EMessageID id)
    {
        Message result = new Message();
        result.id = id;
        return result;
    }

    public static String messageToString(IMessage message)
    {
        return message.getLevel() + ": " + message.getProblemDescription();
    }

    public EMessageLevel getLevel()
    {
        return level;
    }

    public void setLevel(EMessageLevel level)
    {
        this.level = level;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }

    public void setObjectName(String objectName)
    {
        this.objectName = objectName;
    }

    public String getProblemDescription()
    {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription)
    {
        this.problemDescription = problemDescription;
    }
}
