/*
 * Message keys for building and reading a document; toString returns each constant's text from the
 * string resources, so concatenating a constant yields that text, not the constant's name.
 */
package com.torrazo.sopcdocument;

import com.torrazo.utilities.StringResource;

public enum DocumentMessages 
{
    CantInstantiateModule, 
    CantInstantiateConnection, 
    ProgramError, 
    MissingModule, 
    WAYWARD_CONNECTION_TYPE, 
    PROGRESS_VALIDATING, 
    PROGRESS_READING, 
    PROGRESS_DONE_READING, 
    PROGRESS_ADDING_MODULE, 
    PROGRESS_PARAMETERIZING_MODULE, 
    PROGRESS_BUILDING_CONNECTIONS, 
    PROGRESS_PARAMETERIZING_CONNECTIONS, 
    DIFFERENT_VERSION;

    @Override
    public String toString()
    {
        return StringResource.getResourceString(this);
    }
}
