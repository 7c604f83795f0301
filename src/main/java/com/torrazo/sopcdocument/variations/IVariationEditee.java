/*
 * Editing view of a variation: its prototype module and the names of its exposed parameters.
 * LiveVariation fires change events under MODULE and EXPOSED_PARAMETERS.
 */
package com.torrazo.sopcdocument.variations;

import com.torrazo.entityinterfaces.IModule;

import java.util.List;

public interface IVariationEditee extends IElementClassExtEditingSuite.IElementClassEditee
{
  static final String MODULE = "module";
  static final String EXPOSED_PARAMETERS = "exposedParameters";
  static final String NAME = "name";

  void setModule(IModule module);

  IModule getModule();

  void setExposedParameters(List<String> parameterNames);

  List<String> getExposedParameters();
}
