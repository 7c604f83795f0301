// A stand-in for the tool's component library, which is not available here; it loads a small catalog.
package com.torrazo.sopclibrary;

import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodePTF;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The component library read from catalog.ptf beside this class: one COMPONENT section per kind.
 */
public class Librarian implements ILibrarian
{
    private List<ComponentClass> classes = new ArrayList<ComponentClass>();

    public static Librarian create()
    {
        Librarian result = new Librarian();
        try (InputStream catalog = Librarian.class.getResourceAsStream("catalog.ptf"))
        {
            AltNode catalogNode = AltNodePTF.ptfFromString(new String(catalog.readAllBytes(), StandardCharsets.UTF_8));
            for (AltNode component : catalogNode.getChildren("COMPONENT"))
            {
                result.classes.add(ComponentClass.create(component));
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /**
     * With a version, that exact version only; with none, the highest.
     */
    public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, Object context)
    {
        ComponentClass result = null;
        for (ComponentClass componentClass : classes)
        {
            if (!type.isInstance(componentClass) || subtype != componentClass.getInstanceType() || !componentClass.getName().equals(name))
                continue;
            if ((version == null) ? (result == null || Version.compare(componentClass.getVersion(), result.getVersion()) > 0)
                : (Version.compare(componentClass.getVersion(), version) == 0))
                result = componentClass;
        }
        return result;
    }
}
