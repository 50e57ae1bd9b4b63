/*
 * Receives the result of a pick: either a chosen ExistingPpv or a rejection.
 */
package de.daldavik.infocable.modules.connections.signalpaths.layout;

import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;

public interface PpvListener {

    void ppvSelected(Object source, ExistingPpv ppv);
    void rejected(Object source);

}
