/*
 * Default checks that ask whether a text with a given id already exists for an owner, reading the
 * support the factory holds for that owner. Each check streams one list and compares ids with ==.
 */
package de.daldavik.infocable.geom.app.model.text;

import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.util.List;

public interface TextDbObjects {

	/**
	 * Fetching the support creates and registers an empty one if the owner had none yet, so even a
	 * negative check leaves an entry in the factory map.
	 */
	default boolean existsRuleText(TextNetObject textNetObject, long txtId) {
		List<RuleTextDbObject> ruleTextDbObjects = TextDbObjectSupportFactory.getTextDbObjectSupport(textNetObject).getRuleTextDbObjects();
		return ruleTextDbObjects.stream()
								.anyMatch(ruleTextDbObject -> ruleTextDbObject.getId() == txtId);
	}
	
	/**
	 * Instance is tested before PortInstance; an owner of any other kind gives false without
	 * touching the factory.
	 */
	default boolean existsFreeText(TextNetObject textNetObject, long txtId) {
		if (textNetObject instanceof Instance) return existsInstanceFreeText((Instance) textNetObject, txtId);
		if (textNetObject instanceof PortInstance) return existsPortFreeText((PortInstance) textNetObject, txtId);
		return false;
	}

	default boolean existsInstanceFreeText(Instance instance, long txtId) {
		List<InstanceFreeTextDbObject> instanceFreeTextDbObjects = TextDbObjectSupportFactory.getTextDbObjectSupport(instance).getInstanceFreeTextDbObjects();
		return instanceFreeTextDbObjects.stream()
										.anyMatch(instanceFreeTextDbObject -> instanceFreeTextDbObject.getId() == txtId);
	}

	default boolean existsPortFreeText(PortInstance portInstance,long txtId) {
		List<PortFreeTextDbObject> portFreeTextDbObjects = TextDbObjectSupportFactory.getTextDbObjectSupport(portInstance).getPortFreeTextDbObjects();
		return portFreeTextDbObjects.stream()
									.anyMatch(portFreeTextDbObject -> portFreeTextDbObject.getId()==txtId);
	}
}
