/*
 * Keeps one owner's text objects in separate lists by kind: instance texts, instance free texts,
 * rule texts, port texts, port free texts and zone texts. Each list is created lazily by its
 * getter and is never set back to null, and every add and remove path goes through those getters.
 * The generic add and remove methods dispatch on the exact runtime class to private helpers that
 * skip equal duplicates. getAllTextDbObjects merges the lists for one scene type, choosing the
 * zone or port lists by that type, and keeps only texts that accept that scene type.
 */
package de.daldavik.infocable.geom.app.model.text;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TextDbObjectSupport {
	
	/**
	 * Each list stays null until its getter first runs, so read these fields only through the
	 * getters.
	 */
	private List<InstanceTextDbObject> instanceTextDbObjects;
	private List<InstanceFreeTextDbObject> instanceFreeTextDbObjects;
	private List<RuleTextDbObject> ruleTextDbObjects;
	private List<PortInstanceTextDbObject> portTextDbObjects;
	private List<PortFreeTextDbObject> portFreeTextDbObjects;
	private List<ZoneTextDbObject> zoneTextDbObjects;

	/**
	 * Builds a fresh list on each call, in this order: instance texts, instance free texts, rule
	 * texts, then zone texts for Net, or port texts and port free texts for Schacht and Rack; any
	 * other scene type gets only the first three groups.
	 */
	public Stream<TextDbObject> getAllTextDbObjects(SceneType sceneType) {
		// The filter below ignores its element and asks the same question of the free-text list
		// each time, so either every instance text is taken or none is; a single free text with
		// isInstanceText true drops them all.
		List<TextDbObject> allTextDbObjects = new ArrayList<>(2);
		// instance texts are only taken when no free text stands in for the instance text
		getInstanceTextDbObjects().stream().filter(dummy -> getInstanceFreeTextDbObjects().stream()
				 										   .noneMatch(instanceFreeText -> instanceFreeText.isInstanceText()))
									   					   .forEach(allTextDbObjects::add);
		// Instance free texts are always added, whether or not one of them displaced the instance
		// texts above.
		allTextDbObjects.addAll(getInstanceFreeTextDbObjects());
		allTextDbObjects.addAll(getRuleTextDbObjects());
		if (sceneType==SceneType.Net) {
			allTextDbObjects.addAll(getZoneTextDbObjects());
		}
		else if (Stream.of(SceneType.Schacht, SceneType.Rack).anyMatch(type -> type==sceneType)) {
			allTextDbObjects.addAll(getPortTextDbObjects());
			allTextDbObjects.addAll(getPortFreeTextDbObjects());
		}
		
		// The lists are gathered unfiltered, so this last check drops any text whose isSceneType
		// rejects the requested type, including texts from the lists chosen above.
		return allTextDbObjects.stream()
							   .filter(textDbObject -> textDbObject.isSceneType(sceneType));
	}
	
	/**
	 * Matches the exact runtime class, so a subclass of these five types or a ZoneTextDbObject
	 * falls through every branch and is not stored; zone texts are added with addZoneTextDbObject.
	 */
	public <T extends TextDbObject> void addTextDbObject(T textDbObject) {
		if (textDbObject.getClass() == InstanceTextDbObject.class) addInstanceTextDbObject((InstanceTextDbObject) textDbObject);
		else if (textDbObject.getClass() == PortInstanceTextDbObject.class) addPortTextDbObject((PortInstanceTextDbObject) textDbObject);
		else if (textDbObject.getClass() == InstanceFreeTextDbObject.class) addInstanceFreeTextDbObject((InstanceFreeTextDbObject) textDbObject);
		else if (textDbObject.getClass() == PortFreeTextDbObject.class) addPortFreeTextDbObject((PortFreeTextDbObject) textDbObject);
		else if (textDbObject.getClass() == RuleTextDbObject.class) addRuleTextDbObject((RuleTextDbObject) textDbObject);
	}

	/**
	 * Returns the stored list itself, so callers who add to or remove from it change this
	 * support's state. Zone texts and any other class reach the exception, and a null class fails
	 * on getName with a NullPointerException.
	 */
	public List<? extends TextDbObject> getTextDbObjects(Class<? extends TextDbObject> classT) {
		if (classT == InstanceTextDbObject.class) return getInstanceTextDbObjects();
		else if (classT == PortInstanceTextDbObject.class) return getPortTextDbObjects();
		else if (classT == InstanceFreeTextDbObject.class) return getInstanceFreeTextDbObjects();
		else if (classT == PortFreeTextDbObject.class) return getPortFreeTextDbObjects();
		else if (classT == RuleTextDbObject.class) return getRuleTextDbObjects();
		throw new IllegalArgumentException(classT.getName());
	}
	
	/**
	 * The duplicate check is a linear scan that uses the text type's equals; if an equal object is
	 * already present, it stays and the new one is dropped.
	 */
	private void addInstanceTextDbObject(InstanceTextDbObject instanceTextDbObject) {
		if (!getInstanceTextDbObjects().contains(instanceTextDbObject)) getInstanceTextDbObjects().add(instanceTextDbObject);
	}

	/**
	 * Reads the raw instance-text list, so this can return true even when getAllTextDbObjects
	 * leaves instance texts out because a free text replaces them.
	 */
	public boolean containsInstanceTextDbObject(SceneType sceneType) {
		return getInstanceTextDbObjects().stream()
				 					     .anyMatch(instanceTextDbObject -> instanceTextDbObject.isSceneType(sceneType));
	}
	
	private void addPortTextDbObject(PortInstanceTextDbObject portTextDbObject) {
		if (!getPortTextDbObjects().contains(portTextDbObject)) getPortTextDbObjects().add(portTextDbObject);
	}
	
	private void addInstanceFreeTextDbObject(InstanceFreeTextDbObject instanceFreeTextDbObject) {
		if (!getInstanceFreeTextDbObjects().contains(instanceFreeTextDbObject)) getInstanceFreeTextDbObjects().add(instanceFreeTextDbObject);
	}

	private void addPortFreeTextDbObject(PortFreeTextDbObject portInstanceFreeTextDbObject) {
		if (!getPortFreeTextDbObjects().contains(portInstanceFreeTextDbObject)) getPortFreeTextDbObjects().add(portInstanceFreeTextDbObject);
	}
	
	private void addRuleTextDbObject(RuleTextDbObject ruleTextDbObject) {
		if (!getRuleTextDbObjects().contains(ruleTextDbObject)) getRuleTextDbObjects().add(ruleTextDbObject);
	}

	/**
	 * The only way to add zone texts, because the generic add method has no zone branch; equal
	 * duplicates are skipped as for the other kinds.
	 */
	public void addZoneTextDbObject(ZoneTextDbObject zoneTextDbObject) {
		if (!getZoneTextDbObjects().contains(zoneTextDbObject)) getZoneTextDbObjects().add(zoneTextDbObject);
	}

	/**
	 * Compares each text's owner with Objects.equals, so a null zone matches texts whose
	 * getTextNetObject is null. The result is a new list, and changing it leaves the stored zone
	 * texts untouched.
	 */
	public List<ZoneTextDbObject> getZoneTextDbObjects(Zone zone) {
		return Arrays.stream(getZoneTextDbObjectArray()).filter(zoneTextDbObject -> Objects.equals(zoneTextDbObject.getTextNetObject(), zone))
				.collect(Collectors.toList())
		;
	}

	/**
	 * Copies the zone's current line style onto each matching zone text and calls invalidate on
	 * each one right after the change; if nothing matches, the zone is never read.
	 */
	public void setZoneTextDbObjectLineStyle(Zone zone) {
		getZoneTextDbObjects(zone).forEach(zoneTextDbObject -> {
			zoneTextDbObject.setZoneLineStyle(zone.getLineStyle());
			zoneTextDbObject.invalidate();
		});
	}

    /**
     * Takes a snapshot array of the current zone texts, so the stream in
     * getZoneTextDbObjects(Zone) walks a copy rather than the live list.
     */
    private ZoneTextDbObject[] getZoneTextDbObjectArray() {
        return getZoneTextDbObjects().toArray(new ZoneTextDbObject[getZoneTextDbObjects().size()]);
    }

    /**
     * Like every list getter here, creates the list on first use and hands out the live list, so
     * the result is never null and writes to it go straight into this support.
     */
    public List<ZoneTextDbObject> getZoneTextDbObjects() {
		if (Objects.isNull(zoneTextDbObjects)) zoneTextDbObjects = new ArrayList<>(2);
		return zoneTextDbObjects;
	}

	
	/**
	 * Uses the same exact-class dispatch as addTextDbObject, so zone texts and subclasses are not
	 * removed here; this class has no method that removes a single zone text.
	 */
	public <T extends TextDbObject> void removeTextDbObject(T textDbObject) {
		if (textDbObject.getClass() == InstanceTextDbObject.class) removeInstanceTextDbObject((InstanceTextDbObject) textDbObject);
		else if (textDbObject.getClass() == PortInstanceTextDbObject.class) removePortTextDbObject((PortInstanceTextDbObject) textDbObject);
		else if (textDbObject.getClass() == InstanceFreeTextDbObject.class) removeInstanceFreeTextDbObject((InstanceFreeTextDbObject) textDbObject);
		else if (textDbObject.getClass() == PortFreeTextDbObject.class) removePortFreeTextDbObject((PortFreeTextDbObject) textDbObject);
		else if (textDbObject.getClass() == RuleTextDbObject.class) removeRuleTextDbObject((RuleTextDbObject) textDbObject);
	}

	
	private void removeInstanceTextDbObject(InstanceTextDbObject instanceTextDbObject) {
		// List.remove drops only the first equal entry, which is enough when entries came in
		// through the add helpers, because those skip equal duplicates.
		if (getInstanceTextDbObjects().contains(instanceTextDbObject)) getInstanceTextDbObjects().remove(instanceTextDbObject);
	}
	
	public void removeAllRuleTextDbObjects() {
		// retainAll with an empty list removes every element, so the same list object is emptied
		// and references obtained earlier also see it empty.
		getRuleTextDbObjects().retainAll(new ArrayList<RuleTextDbObject>(2));
	}
	
	public List<InstanceTextDbObject> getInstanceTextDbObjects() {
		if (Objects.isNull(instanceTextDbObjects)) instanceTextDbObjects = new ArrayList<>(2);
		return instanceTextDbObjects;
	}
	
	private void removePortTextDbObject(PortInstanceTextDbObject portTextDbObject) {
		if (getPortTextDbObjects().contains(portTextDbObject)) getPortTextDbObjects().remove(portTextDbObject);
	}
	
	public List<PortInstanceTextDbObject> getPortTextDbObjects() {
		if (Objects.isNull(portTextDbObjects)) portTextDbObjects = new ArrayList<>(2);
		return portTextDbObjects;
	}
	
	private void removeInstanceFreeTextDbObject(InstanceFreeTextDbObject instanceFreeTextDbObject) {
		if (getInstanceFreeTextDbObjects().contains(instanceFreeTextDbObject)) getInstanceFreeTextDbObjects().remove(instanceFreeTextDbObject);
	}
	
	public List<InstanceFreeTextDbObject> getInstanceFreeTextDbObjects() {
		if (Objects.isNull(instanceFreeTextDbObjects)) instanceFreeTextDbObjects = new ArrayList<>(2);
		return instanceFreeTextDbObjects;
	}
	
	private void removePortFreeTextDbObject(PortFreeTextDbObject portInstanceFreeTextDbObject) {
		if (getPortFreeTextDbObjects().contains(portInstanceFreeTextDbObject)) getPortFreeTextDbObjects().remove(portInstanceFreeTextDbObject);
	}
	
	public List<PortFreeTextDbObject> getPortFreeTextDbObjects() {
		if (Objects.isNull(portFreeTextDbObjects)) portFreeTextDbObjects = new ArrayList<>(2);
		return portFreeTextDbObjects;
	}
	
	private void removeRuleTextDbObject(RuleTextDbObject ruleTextDbObject) {
		if (getRuleTextDbObjects().contains(ruleTextDbObject)) getRuleTextDbObjects().remove(ruleTextDbObject);
	}
	
	public List<RuleTextDbObject> getRuleTextDbObjects() {
		if (Objects.isNull(ruleTextDbObjects)) ruleTextDbObjects = new ArrayList<>(2);
		return ruleTextDbObjects;
	}
}
