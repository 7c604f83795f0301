// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.ptf;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.utilities.altNode.AltNode;

/**
 * A module extension that takes its settings from the module's legacy PTF section.
 */
public interface IModuleImportPTF
{
    void importPTF(AltNode modulePtf, IMessageLogger logger);
}
