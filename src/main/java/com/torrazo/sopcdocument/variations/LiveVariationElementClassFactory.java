/*
 * Factory named "Variation" that creates a new LiveVariation element class on each call and
 * reports IModule as its instance type.
 */
package com.torrazo.sopcdocument.variations;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;

public class LiveVariationElementClassFactory implements IEditableElementClassFactory
{
  public static LiveVariationElementClassFactory create()
  {
    return new LiveVariationElementClassFactory();
  }

  public IElementClass<IModule> createElementClass()
  {
    return LiveVariation.create();
  }

  public Class<?> getInstanceType()
  {
    return IModule.class;
  }

  public String getName()
  {
    return "Variation";
  }

}
