/*
 * Supplies an IfcaDatabase on top of a JDBC connection, by default the server-side connection
 * given by the "jdbc:default:connection:" URL. The database is kept in a static field, so every
 * instance in the same JVM shares it and createDatabase replaces it. The first creation picks a
 * planning inside the database's initExtra hook: the planning with the given plvId, or, for id 0,
 * the first BEZ-type planning of the first project. Later calls to initDatabase keep the database
 * and only switch its planning. A static block registers a Version once if none exists yet.
 */
package de.daldavik.infocable.oracle;

import de.daldavik.core.app.Version;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.ProjectMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.Project;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JavaPlSql
{
    private static IfcaDatabase database;
    private Connection connection;

    static
    {
        if( Version.getCurrentVersion()==null )
        {
            Version
                    .createCurrentVersion(JavaPlSql.class, "Import - PL/SQL");
        }
    }

    /**
     * Uses the default connection URL, which gives the session's own connection when the code runs
     * inside the database server.
     */
    public JavaPlSql() throws SQLException
    {
        this(DriverManager.getConnection("jdbc:default:connection:"));
    }

    public JavaPlSql(Connection connection) throws SQLException
    {
        this.connection = connection;
    }

    /**
     * With an existing database, projects are tried one by one until one contains a planning with
     * plvId. setPlanning sets the planning for each project tried, even to null, so if no project
     * matches, the database ends with no planning. Without a database, a new one is built for
     * plvId.
     */
    public IfcaDatabase initDatabase(long plvId) throws SQLException
    {
        if( !Objects.isNull(database) )
        {
            ProjectMethods projectMethods = ProjectMethods
                    .getInstance(database);
            for( Project project : projectMethods.getProjects() )
            {
                if( setPlanning(project,
                        testPlvId(plvId), database).isPresent() )
                {
                    break;
                }
            }
        } else
        {
            createDatabase(plvId);
        }

        return database;
    }

    /**
     * Creates the database on first use with plvId 0, which selects a BEZ planning. If creation
     * fails, the error is logged and null is returned.
     */
    public IfcaDatabase getDatabase()
    {
        if( Objects.isNull(database) )
        {
            try
            {
                createDatabase(0);
            } catch( SQLException ex )
            {
                Logger.getLogger(JavaPlSql.class.getName()).log(Level.SEVERE,
                        null, ex);
            }
        }
        return database;
    }

    public IfcaDatabase createDatabase(final long plvId) throws SQLException
    {
        database = new IfcaDatabase(this.connection)
        {
            @Override
            protected void initExtra()
            {
                super.initExtra();
                try
                {
                    ProjectMethods projectMethods = ProjectMethods
                            .getInstance(this);
                    // A non-zero id searches all projects for that planning; 0 takes the first BEZ
                    // planning of the first project only.
                    if( plvId!=0 )
                    {
                        for( Project project : projectMethods.getProjects() )
                        {
                            if( JavaPlSql.this.setPlanning(project,
                                    JavaPlSql.this.testPlvId(plvId), this)
                                    .isPresent() )
                            {
                                break;
                            }
                        }
                    } else
                    {
                        Optional<Project> proOptional = projectMethods
                                .getProjects().stream().findFirst();
                        if( proOptional.isPresent() )
                        {
                            JavaPlSql.this.setPlanning(proOptional.get(),
                                    JavaPlSql.this::testBezType, this);
                        }
                    }
                } catch( SQLException ex )
                {
                    Logger.getLogger(JavaPlSql.class.getName()).log(
                            Level.SEVERE, null, ex);
                }
            }
        };

        return database;
    }

    private boolean testBezType(Planning planning)
    {
        return planning.getPlvTyp()==PlvTyp.BEZ;
    }

    /**
     * Builds a test that matches plannings whose plvId equals pId.
     */
    private Function<Planning, Boolean> testPlvId(final long pId)
    {
        return (Planning p) -> p.getPlvId()==pId;
    }

    /**
     * Picks the first planning of the project that passes functTest and always sets it on the
     * database, null when none matches. The returned Optional tells the callers whether to stop
     * searching.
     */
    private Optional<Planning> setPlanning(Project project,
            Function<Planning, Boolean> functTest, IfcaDatabase database)
            throws SQLException
    {
        ProjectMethods projectMethods = ProjectMethods
                .getInstance(database);
        List<Planning> plannings = projectMethods.getPlannings(project);
        Planning planning = plannings.stream()
                .filter((p) -> functTest.apply(p)).findFirst().orElse(null);
        database.setPlanning(planning);
        return Optional.ofNullable(planning);
    }

}
