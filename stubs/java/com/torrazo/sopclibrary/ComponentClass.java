// A stand-in for the tool's component library, which is not available here; it loads a small catalog.
package com.torrazo.sopclibrary;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.altNode.AltNode;

/**
 * One kind of module or connection, and its own catalog card.
 */
public class ComponentClass implements IElementClass<IElement>, ICatalogCard
{
    private AltNode  definition;
    private IVersion version;

    static ComponentClass create(AltNode definition)
    {
        ComponentClass result = new ComponentClass();
        result.definition = definition;
        result.version = Version.create(definition.getValue("version"));
        return result;
    }

    AltNode getDefinition()
    {
        return definition;
    }

    Class<?> getInstanceType()
    {
        return isModule() ? IModule.class : IConnection.class;
    }

    private boolean isModule()
    {
        return "module".equals(definition.getValue("type"));
    }

    public String getName()
    {
        return definition.getValue();
    }

    public IVersion getVersion()
    {
        return version;
    }

    public IElement newInstance()
    {
        return isModule() ? ComponentModule.create(this) : ComponentConnection.create(this);
    }

    public <T> T getObject(Class<T> type)
    {
        return type.isInstance(this) ? type.cast(this) : null;
    }
}
