/*
 * Contract for a named factory that creates new element classes and reports the type of their
 * instances.
 */
package com.torrazo.sopcdocument.variations;

import com.torrazo.entityinterfaces.IElementClass;

public interface IEditableElementClassFactory
{
  String getName();
  Class<?> getInstanceType();
  IElementClass<?> createElementClass();
}
