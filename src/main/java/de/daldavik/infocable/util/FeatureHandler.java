/*
 * Decides whether a feature is usable from the license state of a set of modules and from the
 * current database. The database is fetched from the supplier on every query, so a changed
 * connection or project shows at once. Modules are kept without duplicates in insertion order.
 */
package de.daldavik.infocable.util;

import de.daldavik.core.app.license.LicenseManager;
import de.daldavik.core.app.license.Modules;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.ProjectRight;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class FeatureHandler {
	
	private final Supplier<IfcaDatabase> ifcaDatabaseSupplier;

	private final Collection<Modules> modules;
	
	public FeatureHandler(Supplier<IfcaDatabase> supplier, Modules... modules) {
		ifcaDatabaseSupplier = Objects.requireNonNull(supplier);
		this.modules=new LinkedHashSet<>(2);
		init(modules);
	}
	
	private void init(Modules... modules) {
		for(Modules module : modules) {
			addModule(module);
		}
	}
	
	public void addModule(Modules module) {
		modules.add(module);
	}
	
	public void removeModule(Modules module) {
		modules.remove(module);
	}
	
	public Stream<Modules> streamModules() {
		return modules.stream();
	}
	
	public boolean isEnabled() {
		return hasDatabase();
	}

	public boolean hasLicense() {
		// allMatch is true for an empty stream, so with no modules registered the license check
		// passes.
		return streamModules().allMatch(m -> LicenseManager.getInstance().isCheckedOut(m));
	}
	
	public boolean hasDatabase() {
		return getIfcaDatabase().isConnected() && Objects.nonNull(getIfcaDatabase().getPlanning());
	}
	
	public boolean canWrite() {
		// The && short-circuits, so the project is only read when a connected database with a
		// planning exists.
		return isEnabled() && getIfcaDatabase().getProject().getProjectRight().equals(ProjectRight.WRITE);
	}

	private IfcaDatabase getIfcaDatabase() {
		return ifcaDatabaseSupplier.get();
	}

}
