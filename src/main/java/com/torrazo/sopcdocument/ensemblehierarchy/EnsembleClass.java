/*
 * Element class for nested ensembles. It holds one Ensemble, starting with a fresh one named
 * "prototype", and reports that ensemble's name as the class name. It exposes the ensemble through
 * an IEditableElementClass extension whose getObject returns whatever ensemble is held at call
 * time. It declares no static parameters. It also keeps a list of BorderPointDescription records,
 * while setBorderConnectionPoint forwards straight to the held ensemble. Most public accessors
 * synchronize on the instance.
 */
package com.torrazo.sopcdocument.ensemblehierarchy;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IEditableElementClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnsembleClass extends BeanElementClass<EnsembleInstance> implements IElementClass<EnsembleInstance> {
     
	/** The ensemble we hold in our class. */
	private Ensemble ensemble;
	
	/**
	 * Editable extension handed out by getExtension
	 */
	private Editable editable;
	
 	/**
 	 * The name "EnsembleClass" set here is shadowed by getName whenever an ensemble is held.
 	 */
 	private EnsembleClass(Class<? extends EnsembleInstance> k) {
        super((Class) k);
		ensemble = Ensemble.create();
        ensemble.setName("prototype");
        
        setName("EnsembleClass");
        setDisplayName("Nested Ensemble");
        
        editable = new Editable();
    }
	 
	public EnsembleClass() {
		this(EnsembleInstance.class);
	}
		
	public static EnsembleClass create() {
		return new EnsembleClass();
	}

	public synchronized Ensemble getEnsemble() {
		return ensemble;
	}
	
	/** Provide entry point to set ensemble */
	public synchronized void setEnsemble(Ensemble ensemble) {
		// Replacing the ensemble changes both getName and what the Editable extension returns,
		// since each reads this field when called.
		this.ensemble = ensemble;
	}

	/** For an Ensemble we don't have a static list of parameters */
	@Override
	public List<IParameterStatics> getParameterStatics() {
		return Collections.emptyList();
	}


	@Override
	public String getName()
	{
		// Right after construction this returns "prototype"; after setEnsemble(null) it falls back
		// to the superclass name "EnsembleClass".
		if (ensemble != null)
		{
			return ensemble.getName();
		}
		return super.getName();
	}
	
	/**
	 * Because we generate the IEditableElementClass, return true on request
	 */
	@Override
	public synchronized boolean hasExtension(Class klazz) {
		// When the superclass lacks the extension, getExtension is tried, so IEditableElementClass
		// reports true through the local Editable instance.
		boolean result = super.hasExtension(klazz);
		if (result == false)
		{
			Object o = getExtension(klazz);
			result = (o != null);
		}
		return result;
	}

	@Override
	public synchronized <E> E getExtension(Class<E> klazz)
	{
		E result = null;
		// Only the exact IEditableElementClass class object matches; every other request falls
		// through to the superclass.
		if (klazz == IEditableElementClass.class) {
			result = (E)editable;
		}
		if (result == null) {
			result = super.getExtension(klazz);
		}
		return result;
	}
	
	/**
	 * Default IEditableElementClass
	 *
	 */
	private class Editable implements IEditableElementClass {

		/**
		 * Return false - display is never an upgrade
		 */
		@Override
		public synchronized boolean displayAsUpgrade() {
			return false;
		}

		/**
		 * @return null = can't be deleted
		 */
		@Override
		public synchronized File getClassFile() {
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public synchronized <O> O getObject(Class<O> k) {
			// Any class other than exactly Ensemble.class gets null.
			if (k == Ensemble.class) {
				return (O)EnsembleClass.this.getEnsemble();
			}
			return null;
		}
	}

	/**
	 * Record all key information of a border point
	 */
	public static class BorderPointDescription 
	{
		/** Name of border point */
		String borderName;
		
		/** Name of internal module providing point */
		String internalModuleName;
		
		/** Name of internal connection point */
		String internalPointName;

		public synchronized String getBorderName() {
			return borderName;
		}

		public synchronized void setBorderName(String borderName) {
			this.borderName = borderName;
		}

		public synchronized String getInternalPointName() {
			return internalPointName;
		}

		public synchronized void setInternalPointName(String internalConnectionPointName) {
			this.internalPointName = internalConnectionPointName;
		}

		public synchronized String getInternalModuleName() {
			return internalModuleName;
		}

		public synchronized void setInternalModuleName(String internalModuleName) {
			this.internalModuleName = internalModuleName;
		}
		
		@Override
		public synchronized String toString() {
			// For border "clk", module "pll" and point "c0" this gives "clk=>pll.c0"; unset fields
			// print as "null".
			return borderName + "=>" + internalModuleName + "." + internalPointName;
		}

	}

	/**
	 * Starts empty and is never added to by this class; getBorderPointDescriptions hands out this
	 * list itself rather than a copy, so entries come from callers.
	 */
	private List<BorderPointDescription> borderPointDescriptions = new ArrayList<BorderPointDescription>();
	
	private BorderPointDescription findBorderPointByBorderName(String wantedBorderPointName)
	{
		if (wantedBorderPointName == null) { return null;}
		for (BorderPointDescription borderPointDescription : borderPointDescriptions) 
		{
			String borderPointName = borderPointDescription.getBorderName();
			if (wantedBorderPointName.equals(borderPointName))
			{
				return borderPointDescription;
			}
		}
		return null;
	}
	
	private BorderPointDescription findBorderPointByInternalName(String wantedModuleName, String wantedPointName)
	{
		if (wantedModuleName == null || wantedPointName == null) { return null;}
		for (BorderPointDescription borderPointDescription : borderPointDescriptions) 
		{
			String moduleName = borderPointDescription.getInternalModuleName();
			String pointName = borderPointDescription.getInternalPointName();
			if (wantedModuleName.equals(moduleName) && wantedPointName.equals(pointName))
			{
				return borderPointDescription;
			}
		}
		return null;
	}
	
	/**
	 * Set a border connection point on the held ensemble
	 */
	public synchronized void setBorderConnectionPoint(
			String borderName, String moduleName, String connectionPointName) {
		 // Only the held ensemble is updated; no BorderPointDescription is recorded in the local
		 // list.
		 ensemble.setBorderConnectionPoint(borderName, moduleName, connectionPointName);
	}

	public synchronized List<BorderPointDescription> getBorderPointDescriptions() {
		return borderPointDescriptions;
	}
}
