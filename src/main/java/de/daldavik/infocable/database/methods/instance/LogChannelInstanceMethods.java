/*
 * Loads the log channel instances linked to a phone instance and builds them through the
 * InstanceFactory. getInstance keeps one object of this class per Database, and the constructor
 * caches the IfcaDatabase and the factory that getLogChannelInstance uses for every row.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.LogChannelInstance;
import de.daldavik.infocable.model.instance.PhoneInstance;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LogChannelInstanceMethods extends IfcaDatabaseMethods {

	private final IfcaDatabase ifcadb;
	private final InstanceFactory factory;
	
	public LogChannelInstanceMethods(Database database) {
		super(database);
		this.ifcadb = super.getDatabase();
		this.factory = InstanceFactory.getFactory(this.ifcadb, InstanceFactory.class);
	}

	public static LogChannelInstanceMethods getInstance(Database database) {
		// Returns the object already registered with the database; only when none exists is a new
		// one constructed, registered and returned.
		return Optional.ofNullable(
				database.getDatabaseMethods(LogChannelInstanceMethods.class)
				).orElseGet(()->
				database.addDatabaseMethods(new LogChannelInstanceMethods(database)));
	}
	
	public Stream<LogChannelInstance> getLogChannelInstance(PhoneInstance phone) throws SQLException {
		// The inner select picks the LKI_ID values mapped to the phone in TAS_LKI~, so the outer
		// query returns only those log channel rows.
		String sql = String.format("select * from LKI~ where LKI_ID in (%s)",
				"select LKI_ID from TAS_LKI~ where TAS_ID=?");
		PreparedStatement ps = this.ifcadb.getPreparedStatement(this.getClass().getSimpleName()+".getLogChannelInstance.phone",
				this.ifcadb.prepareSql(sql));
		// The shared prepared statement is bound and its result set fully read while holding its
		// lock, so the returned stream no longer depends on the live result set.
		synchronized (ps) {
			ps.setLong(1, phone.getId());
			return this.resultSet2Stream(ps.executeQuery()).map(factory::createLogChannelInstance)
					.collect(Collectors.toList()).stream();
		}
	}
}
