/*
 * Fixed comparators that sort modules, parameter descriptors and border point descriptions by a
 * single name string, and sort connections and assignments by several keys in turn. Each
 * comparator is a stateless shared constant.
 */
package com.torrazo.sopcdocument;

import com.torrazo.entityinterfaces.IAssignment;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.ensemble.BorderPointDescription;

import java.util.Comparator;

class WriteDocumentComparator
{
    public static final Comparator<IModule> IMODULE = new Comparator<IModule>()
    {

        public int compare(IModule o1, IModule o2)
        {
            return o1.getName().compareTo(o2.getName());
        }
    };

    public static final Comparator<IParameterDescriptor> IPARAMETER_DESCRIPTOR = new Comparator<IParameterDescriptor>()
    {

        public int compare(IParameterDescriptor o1, IParameterDescriptor o2)
        {
            return o1.getName().compareTo(o2.getName());
        }
    };

    public static final Comparator<IConnection> ICONNECTION = new Comparator<IConnection>()
    {

        public int compare(IConnection o1, IConnection o2)
        {
            // Connections order by type first, then by start point name, then by end point name.
            // For example, two connections of the same type starting at "a" and "b" put "a" first,
            // whatever their ends are.
            int value = o1.getType().compareTo(o2.getType());
            if(value == 0)
            {
                value = o1.getStart().getName().compareTo(o2.getStart().getName());
                if(value == 0)
                    value = o1.getEnd().getName().compareTo(o2.getEnd().getName());
            }
            return value;
        }
    };

    public static final Comparator<IAssignment> IASSIGNMENT = new Comparator<IAssignment>()
    {

        public int compare(IAssignment o1, IAssignment o2)
        {
            // When two assignments have equal element identifiers, the assignment name breaks the
            // tie.
            int value = o1.getElementIdentifier().compareTo(o2.getElementIdentifier());
            if(value == 0)
                value = o1.getAssignmentName().compareTo(o2.getAssignmentName());
            return value;
        }
    };


  public static final Comparator<BorderPointDescription> BORDER_POINT_DESCRIPTION =
      new Comparator<BorderPointDescription>() {
    public int compare(BorderPointDescription o1, BorderPointDescription o2) {
      return o1.getBorderName().compareTo(o2.getBorderName());
    }
  };

}
