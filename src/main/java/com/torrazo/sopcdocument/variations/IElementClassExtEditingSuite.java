package com.torrazo.sopcdocument.variations;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.extensions.ICatalogCard2;
import com.torrazo.utilities.altNode.AltNode;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Editing access to an element class: change notification, held events, validation, catalog card,
 * icon and XML round trip.
 */
public interface IElementClassExtEditingSuite
{

  /**
   * One facet of the class being edited; fetched by type through getEditee.
   */
  static interface IElementClassEditee
  {
    void addChangeListener(PropertyChangeListener changeListener);
    void removeChangeListener(PropertyChangeListener changeListener);
  }

  /**
   * Property name carried by change events when the catalog card is replaced.
   */
  static final String CATALOG_CARD_CONTENTS = "catalogcard";



  void addChangeListener(PropertyChangeListener changeListener);
  void removeChangeListener(PropertyChangeListener changeListener);

  /**
   * Increase or decrease the number of holds on changes to a setting. Initially, the number of holds is 0, and
   * changes occur as soon as they are reported by the setting. As long as the number of holds is greater than 0,
   * changes to a setting are remembered in a list, but not reported to
   * <code>java.beans.PropertyChangeListener</code>s. When the number of holds drops to 0 again, change events
   * are reported immediately for any that occurred while the number of holds was nonzero.
   **/
  void holdChangeEvents(boolean hold);

  /**
   * Reports problems to the logger instead of throwing.
   */
  void validate(IMessageLogger logger);

  ICatalogCard2 getCatalogCard();
  void setCatalogCardContents(ICatalogCard2 catalogCard);

  void setIconPath(String pathOrUrl);
  String getIconPath();

  /**
   * Paths in the result are written relative to relativeTo.
   */
  AltNode getXml(String relativeTo);
  void setXml(AltNode xmlN, String relativeTo, ILibrarian library, IMessageLogger logger);

  /**
   * Types that getEditee answers with a non-null result.
   */
  List<Class<? extends IElementClassEditee>> getEditeeTypes();
  <T extends IElementClassEditee> T getEditee(Class<T> klazz);
}
