/*
 * Message keys whose display text is looked up from string resources in toString.
 */
package com.torrazo.sopcdocument.ensemblehierarchy;

import com.torrazo.utilities.StringResource;

public enum EnsembleMessages {
   HDL_HEADER_COMMENT,
   ;

   public String toString() {
      return StringResource.getResourceString(this);
   }
}
