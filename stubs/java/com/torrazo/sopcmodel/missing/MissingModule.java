// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.missing;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.List;
import java.util.Map;

/**
 * Stands for a module whose kind the library could not supply, and keeps what was recorded of it.
 */
public class MissingModule extends MissingElement implements IModule
{
    private String         name;
    private String         moduleName;
    private String         moduleKind;
    private IVersion       moduleVersion;
    private List<IMessage> loadingErrors = List.of();

    public static MissingModule create()
    {
        return new MissingModule();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<IConnectionPoint> getConnectionPoints()
    {
        return List.of();
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public String getModuleKind()
    {
        return moduleKind;
    }

    public void setModuleKind(String moduleKind)
    {
        this.moduleKind = moduleKind;
    }

    public IVersion getModuleVersion()
    {
        return moduleVersion;
    }

    public void setModuleVersion(IVersion moduleVersion)
    {
        this.moduleVersion = moduleVersion;
    }

    public Map<String, String> getModuleParameters()
    {
        return getParameters();
    }

    public void setModuleParameters(Map<String, String> moduleParameters)
    {
        setParameters(moduleParameters);
    }

    public void setLoadingErrors(List<IMessage> loadingErrors)
    {
        this.loadingErrors = loadingErrors;
    }
}
