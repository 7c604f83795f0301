/*
 * Test helpers that find a module or connection point by name and render an ensemble as text lines
 * for assertEquals. A lookup that finds nothing throws AssertionError, so the test fails with the
 * missing name. connections gives one line per connection; describe gives one line per element
 * with its enabled flag and parameter values, using the connection lines as connection names.
 */
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.ensemble.Ensemble;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks things up in an ensemble for the tests, and describes it as text.
 */
class Systems
{
    static IModule module(Ensemble ensemble, String name)
    {
        // The first module with a matching name wins; later duplicates are never returned.
        for (IModule module : ensemble.getModules(true))
        {
            if (module.getName().equals(name))
                return module;
        }
        throw new AssertionError("no module " + name);
    }

    static IConnectionPoint point(IModule module, String name)
    {
        for (IConnectionPoint point : module.getConnectionPoints())
        {
            if (point.getName().equals(name))
                return point;
        }
        throw new AssertionError("no point " + name);
    }

    /**
     * "kind start -> end", with ends that are real points of modules of the ensemble.
     */
    static List<String> connections(Ensemble ensemble)
    {
        List<String> result = new ArrayList<String>();
        for (IConnection connection : ensemble.getElements(IConnection.class, true))
        {
            result.add(connection.getType() + " " + end(connection.getStart()) + " -> " + end(connection.getEnd()));
        }
        return result;
    }

    private static String end(IConnectionPoint point)
    {
        // Throws NullPointerException for a point whose getModule() returns null.
        return point.getModule().getName() + "." + point.getName();
    }

    /**
     * Each module and connection with its enabled flag and parameter values.
     */
    static List<String> describe(Ensemble ensemble)
    {
        List<String> result = new ArrayList<String>();
        List<String> connections = connections(ensemble);
        for (IElement element : ensemble.getElements(IElement.class, true))
        {
            // Relies on getElements(IElement.class, true) listing connections in the same order as
            // getElements(IConnection.class, true). Each non-module element takes the next
            // connection line, so an element that is neither kind shifts the names, or empties the
            // list and makes remove(0) throw IndexOutOfBoundsException.
            String name = (element instanceof IModule) ? ((IModule) element).getName() : connections.remove(0);
            StringBuilder line = new StringBuilder(name + " enabled=" + ensemble.isEnabled(element));
            for (IParameterDescriptor<?> descriptor : element.getParameterDescriptors())
            {
                // Values are compared through getValueString, so two ensembles match when their
                // values print the same, even if the value objects differ.
                line.append(' ').append(descriptor.getName()).append('=').append(element.getValueString(descriptor.getName()));
            }
            result.add(line.toString());
        }
        return result;
    }
}
