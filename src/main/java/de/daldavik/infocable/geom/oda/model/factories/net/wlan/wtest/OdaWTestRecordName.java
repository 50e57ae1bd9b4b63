/*
 * Applies the generic net-object record naming to WTest without adding any members.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest;

import de.daldavik.infocable.geom.oda.model.factories.app.OdaNetObjectRecordName;
import de.daldavik.infocable.model.wlan.WTest;

public interface OdaWTestRecordName
  extends OdaNetObjectRecordName<WTest> {}
