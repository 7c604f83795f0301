/*
 * Presents an existing connection point under a new name so it can stand on the border of an
 * enclosing module. The name and the owning module are held here, while ports, type, direction,
 * parameters, values, validation and extensions are all delegated to the captured point. Value
 * writes and change-listener calls are ignored. create sets the captured point and the name but
 * leaves the module null until setModule is called.
 */
package com.torrazo.sopcdocument.ensemblehierarchy;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.Collection;

public class BorderConnectionPoint implements IConnectionPoint {

	IModule module;
	String name;
	/**
	 * Every delegating method dereferences this, so it must be set, normally through create,
	 * before any of them is called.
	 */
	IConnectionPoint capturedPoint;
	
	/**
	 * Only the captured point and border name are set here; getModule returns null until setModule
	 * is called separately.
	 */
	public static BorderConnectionPoint create(IConnectionPoint internalPoint, String borderName)
	{
		BorderConnectionPoint result = new BorderConnectionPoint();
		result.setCapturedPoint(internalPoint);
		result.setName(borderName);
		
		return result;
	}
	
	public IConnectionPoint getCapturedPoint() {
		return capturedPoint;
	}

	public void setCapturedPoint(IConnectionPoint capturedPoint) {
		this.capturedPoint = capturedPoint;
	}

	@Override
	public IModule getModule() {
		return module;
	}

	@Override
	public Collection<IPort> getPorts() {
		return capturedPoint.getPorts();
	}

	@Override
	public String getType() {
		return capturedPoint.getType();
	}

	@Override
	public boolean isStart() {
		// Direction, fan-out and connectability all come from the captured point, so the border
		// point behaves exactly like the internal one in those checks.
		return capturedPoint.isStart();
	}

	@Override
	public boolean isFannable() {
		return capturedPoint.isFannable();
	}

	@Override
	public IConnectionPoint getAssociatedClockReset() {
		return capturedPoint.getAssociatedClockReset();
	}

	@Override
	public boolean isConnectable(IConnectionPoint farSide) {
		return capturedPoint.isConnectable(farSide);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name= name;
	}
	
	public void setModule(IModule module)
	{
		this.module = module;
	}

	@Override
	public IElementClass getElementClass() {
		return capturedPoint.getElementClass();
	}

	@Override
	public Collection<IParameterDescriptor> getParameterDescriptors() {
		return capturedPoint.getParameterDescriptors();
	}

	public void setValue(String parameterName, Object parameterValue) {
		// do nothing - data was captured during configuration
	}
	@Override
	public void setValueString(String parameterName, String parameterValue) {
		// do nothing - data was captured during configuration
		
	}

	@Override
	public <T> T getValue(String parameterName, Class<T> clazz) {
		// Reads go straight to the captured point, so they always show its current values, even
		// though writes through this wrapper are dropped.
		return capturedPoint.getValue(parameterName, clazz);
	}

	@Override
	public String getValueString(String parameterName) {
		return capturedPoint.getValueString(parameterName);
	}

	@Override
	public boolean validate(IMessageLogger logger) {
		// Validation runs against the captured point, so any messages it logs come from the
		// internal point rather than this border name.
		return capturedPoint.validate(logger);
	}

	public void addChangeListener(PropertyChangeListener listener) {
		// do nothing - listeners are not forwarded to the captured point
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		// do nothing		
	}

	@Override
	public boolean hasExtension(Class klazz) {
		return capturedPoint.hasExtension(klazz);
	}

	@Override
	public <T> T getExtension(Class<T> klazz) {
		return capturedPoint.getExtension(klazz);
	}

	
}
