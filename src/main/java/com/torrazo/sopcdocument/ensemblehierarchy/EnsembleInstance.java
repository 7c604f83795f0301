package com.torrazo.sopcdocument.ensemblehierarchy;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopcmodel.beanelement.BeanModule;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This is the run time instantiation of EnsembleClass. This implements
 * the specialized run time elaborations like the one that extracts
 * borders and returns them as elaborations.
 *
 */
public class EnsembleInstance extends BeanModule implements IModuleSystem2 {
   /**
    * Each instance keeps a private copy of its class's ensemble; the class ensemble is the
    * prototype and is never changed here.
    */
   private EnsembleClass ensembleClass;
   private Ensemble ensemble;

   public EnsembleInstance(EnsembleClass elementClass) {
      super(elementClass);
      ensembleClass = elementClass;
   }

   /**
    * Builds the first copy and then listens to the prototype, so any later change to it or to its
    * elements is cloned again into this instance.
    */
   public synchronized void init() {
      Ensemble prototypeEnsemble = clonePrototypeEnsemble();
      PrototypeEnsembleListener listener = new PrototypeEnsembleListener();
      prototypeEnsemble.addChangeListener(listener);
      prototypeEnsemble.addElementChangeListener(listener);
   }

   /**
    * Reuses the existing copy when there is one, so listeners and the border module set on it
    * survive each re-clone; only the first call creates it and sets this instance as its border
    * module.
    */
   private Ensemble clonePrototypeEnsemble() {
      Ensemble prototypeEnsemble = ensembleClass.getEnsemble();
      Ensemble cloneEnsemble = ensemble;
      if (cloneEnsemble == null) {
         cloneEnsemble = Ensemble.create();
         cloneEnsemble.setBorderModule(this);
      }
      cloneEnsemble(prototypeEnsemble, cloneEnsemble);
      ensemble = cloneEnsemble;
      return prototypeEnsemble;
   }

   
   protected synchronized boolean validateSelf(IMessageLogger messageLogger) {
      // All this is done in relation to the template
      return true;
   }



   public synchronized List<? extends IConnectionPoint> elaborate() {
      return ensemble.elaborate();
   }

   public synchronized Ensemble getEnsemble() {
      return ensemble;
   }

   /**
    * Rebuilds eDst in place as a copy of eSrc: clear elements, detach borders, copy name and
    * parameters, add modules before connections, then borders, then validate.
    */
   private static Ensemble cloneEnsemble(Ensemble eSrc, Ensemble eDst) {
      // Remove all elements in destination ensemble
      List<IElement> elements = eDst.getElements(null, true);
      for (IElement e : elements) {
         eDst.removeElement(e);
      }
      // Make sure all borders are disconnected and remove the
      // borders on the destination, but do not actually remove the
      // connection storage.  But the endpoints must be removed.
      List<Ensemble.BorderPointDescription> borders = eDst.getBorderPointDescriptions();
      for (Ensemble.BorderPointDescription d : borders) {
         // Each border is cleared from both sides, by border name and by internal module and
         // point, so no stale endpoint is left once the elements are gone.
         eDst.setBorderConnectionPoint(d.getBorderName(), null, null);
         eDst.setBorderConnectionPoint(null, d.getInternalModuleName(), d.getInternalPointName());
      }

      String name = eSrc.getName();
      eDst.setName(name);
      copyIElementParameters(eSrc, eDst);
      List<IModule> modules = eSrc.getModules();
      for (IModule m1 : modules) {
         IModule m2 = cloneModule(m1);
         eDst.addElement(m2);
      }
      List<IConnection> connections = eSrc.getConnections();
      for (IConnection c1 : connections) {
         IConnection c2 = cloneConnection(c1, eDst);
         eDst.addElement(c2);
      }

      // Create the borders after all elements exist
      List<Ensemble.BorderPointDescription> borders1 = eSrc.getBorderPointDescriptions();
      for (Ensemble.BorderPointDescription d : borders1) {
         eDst.setBorderConnectionPoint(d.getBorderName(), d.getInternalModuleName(), d.getInternalPointName());
      }

      // Now that the system is fully populated, attempt to validate the connections
      // this will cause the parameter values of the types to propagate through
      // the system.
      MessageLogger silentLogger = MessageLogger.create();
      eDst.validate(silentLogger);
      return eDst;
   }


   /**
    * The new connection joins the points of the same names on the copied modules in eDst.
    */
   private static IConnection cloneConnection(IConnection c1, Ensemble eDst) {
      IElementClass<IConnection> ec = c1.getElementClass();
      IConnection c2 = ec.newInstance();
      IConnectionPoint start = c1.getStart();
      IConnectionPoint end = c1.getEnd();
      c2.setStart(pointInCopy(eDst, start));
      c2.setEnd(pointInCopy(eDst, end));
      copyIElementParameters(c1, c2);
      return c2;
   }

   // A placeholder point has no module and is kept as it is.
   private static IConnectionPoint pointInCopy(Ensemble eDst, IConnectionPoint point) {
      if (point.getModule() == null) {
         return point;
      }
      return EnsembleUtils.findConnectionPoint(eDst, point.getModule().getName() + "." + point.getName());
   }

   private static IModule cloneModule(IModule m1) {
      IElementClass<IModule> ec = m1.getElementClass();
      IModule m2 = ec.newInstance();
      String name = m1.getName();
      m2.setName(name);
      copyIElementParameters(m1, m2);
      return m2;
   }

   // Copy all parameters from one element to another using the parameter
   // values that were set on the source.  Note that this does not make
   // an entry in the destination parameters, but takes whatever was
   // set/derived on the source.
   private static void copyIElementParameters(IElement mSrc, IElement mDst) {
      Collection<IParameterDescriptor> paramDescs = mSrc.getParameterDescriptors();
      for (IParameterDescriptor<?> pd : paramDescs) {
         String paramName = pd.getName();
         String value = mSrc.getValueString(paramName);
         mDst.setValueString(paramName, value);
      }
   }

   private class PrototypeEnsembleListener implements PropertyChangeListener
   {
      public void propertyChange( PropertyChangeEvent evt )
      {
         synchronized (EnsembleInstance.this) {
            clonePrototypeEnsemble();
         }
         // Re-clones on every prototype event and then tells this module's own listeners that
         // "ensemble" changed.
         fireChangeEvent("ensemble", null, null);
      }
   }

   public synchronized boolean hasExtension(Class klazz) {
      boolean result = super.hasExtension(klazz);
      if (!result) {
         // Falls back to the extensions this class adds itself, so the check matches getExtension
         // below.
         result = getExtension(klazz) != null;
      }
      return result;
   }

   public synchronized <E> E getExtension(Class<E> klazz) {
      if (klazz == IModuleSystem2.class) {
         return (E) this;
      } else if (klazz == IModuleSystem.class) {
         return (E) this;
      } else if (klazz == IModuleGenerateFileSets.class) {
         // A new file-set generator is created on every call.
         return (E) new EnsembleGenerateFileSets(this);
      }
      return null;
   }

   public synchronized Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() {
      IModuleSystem2 m2 = (IModuleSystem2) ensemble.getExtension(IModuleSystem2.class);
      return m2.getBorderConnectionPointMap();
   }

   public synchronized List<IModule> getModules() {
      // Returns null, not an empty list, before init has built the copy.
      List<IModule> result = null;
      if (ensemble != null) {
         result = ensemble.getModules();
      }
      return result;
   }

   public synchronized List<IConnection> getConnections() {
      List<IConnection> result = null;
      if (ensemble != null) {
         result = ensemble.getConnections();
      }
      return result;
   }
}
