// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.entityinterfaces.moduleext;

public interface IDeviceFamily
{
    enum EDeviceFamily
    {
        CYCLONEII, STRATIXII, HARDCOPYII
    }
}
