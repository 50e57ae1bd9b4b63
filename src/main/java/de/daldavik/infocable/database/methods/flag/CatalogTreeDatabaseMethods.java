/*
 * Builds and serves a cached Swing tree of the active catalog: structures under KATALOGOBJEKT,
 * their UNTERART attribute values, and the catalog objects attached to either. A planning property
 * change on the database cancels any running build and submits a new one to a shared work-stealing
 * pool, whose future is kept under futureLock. getStatusTreeRootNode waits for the latest pending
 * build and returns a filtered copy, so callers never get the shared tree itself. During a build,
 * createCatalogObject records installation objects, and addBuiltInTypes and addBusTypes then
 * enrich those objects with built-in and bus types read in id batches.
 */
package de.daldavik.infocable.database.methods.flag;

import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.StructureHierarchyMethods;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.BuiltInType;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.AttwertConstants;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.geom.GeometryType;
import de.daldavik.infocable.model.records.Storable;
import de.daldavik.infocable.model.records.StructureState;

import java.beans.PropertyChangeListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("WeakerAccess")
public class CatalogTreeDatabaseMethods extends IfcaDatabaseMethods implements DatabaseListener
{

    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    // Constants.

    /**
     * Service for multiple threads.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newWorkStealingPool();

    /**
     * Registers a JVM shutdown hook so pending or running tree builds are interrupted and the pool
     * stops when the process exits.
     */
    static
    {
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                // shutdownNow interrupts running tasks and drops queued ones; a build cut off this
                // way ends its future with an exception or cancellation.
                EXECUTOR_SERVICE.shutdownNow();
            }
        });
    }

    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    // Variables.

    /**
     * The structure tree.
     */
    private DefaultMutableTreeNode statusTreeRootNode;

    /**
     * Installations in the status tree.
     */
    private Collection<CatalogObject> installations;

    /**
     * For multiple processing.
     */
    private Future<SQLException> createStatusTreeFuture;

    /**
     * Guards replacing and clearing the build future.
     */
    private final Object futureLock = new Object();

    /**
     * Listens to events of database.
     */
    private PropertyChangeListener propertyChangeListener;

    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Creates the database methods.
     *
     * @param database The database.
     */
    private CatalogTreeDatabaseMethods(Database database)
    {
        // Construction is private so that callers go through getInstance, which attaches the
        // instance to the database.
        super(database);

        // On a global application reset, databaseConnected is called again for this instance's
        // current database.
        GlobalResetHandler.getInstance().addGlobalResetListener(() ->
        {
            databaseConnected(getDatabase());
        });
    }

    /**
     * Returns the instance already registered on the database if there is one; otherwise it builds
     * a new one and returns the result of registering it through addDatabaseMethods.
     */
    public static CatalogTreeDatabaseMethods getInstance(Database database)
    {
        return Optional.ofNullable(database.getDatabaseMethods(CatalogTreeDatabaseMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new CatalogTreeDatabaseMethods(database)));
    }

    /**
     * Subscribes the lazily created listener to planning changes, so each new planning value
     * triggers a background rebuild of the status tree.
     */
    public void databaseConnect(Database database)
    {
        ((IfcaDatabase) database).addPropertyChangeListener("OprDatabase.Planning", getPropertyChangeListener());
    }

    /**
     * Unsubscribes the same cached listener instance that databaseConnect added, which is why the
     * listener is created once and then reused.
     */
    public void databaseDisconnect(Database database)
    {
        ((IfcaDatabase) database).removePropertyChangeListener("OprDatabase.Planning", getPropertyChangeListener());
    }

    /**
     * Creates the listener on first use and returns the same object afterwards, so adding and
     * removing it refer to one instance.
     */
    public PropertyChangeListener getPropertyChangeListener()
    {
        if (Objects.isNull(this.propertyChangeListener))
        {
            this.propertyChangeListener = event ->
            {
                // A null new value is ignored, so clearing the planning value does not start a
                // build.
                if (Objects.equals(event.getPropertyName(), "OprDatabase.Planning")
                        && Objects.nonNull(event.getNewValue()))
                {
                    // Cancelling the old future and storing the new one happen under one lock, so
                    // a waiting reader never sees a half-replaced state and no submitted build is
                    // left untracked.
                    synchronized (this.futureLock)
                    {
                        // Cancelling with interruption stops an outdated build that is still
                        // running; its result would be replaced anyway.
                        Optional.ofNullable(this.createStatusTreeFuture).ifPresent(future -> future.cancel(true));
                        // The future's value is an SQLException that getStatusTreeRootNode
                        // rethrows when it is not null.
                        this.createStatusTreeFuture = EXECUTOR_SERVICE.submit(new CatalogTreeCallable("createStatusTree", this::createStatusTree));
                    }
                }
            };
        }
        return this.propertyChangeListener;
    }

    /**
     * Rebuilds the structure hierarchy in place under the current root and then returns a filtered
     * copy, just as getStatusTreeRootNode does.
     */
    public DefaultMutableTreeNode resetStatusTreeRootNode(Predicate<String> predicateSupportedStructure) throws SQLException
    {
        // Locks the instance monitor, the same lock that createStatusTree holds, so a reset and a
        // background build never modify the tree at the same time.
        synchronized (this)
        {
            // Clears the existing children and reloads them from the database; installations and
            // the additional catalog types are not rebuilt here.
            resetActiveCatalogStructureHierarchy(this.statusTreeRootNode);
        }
        return getStatusTreeRootNode(predicateSupportedStructure);
    }

    /**
     * Blocks until no build is pending, then returns a copy of the tree filtered by the predicate,
     * which receives structure names.
     */
    public DefaultMutableTreeNode getStatusTreeRootNode(Predicate<String> predicateSupportedStructure) throws SQLException
    {
        Future<SQLException> future;
        synchronized (this.futureLock)
        {
            future = this.createStatusTreeFuture;
        }
        // Loops because a newer build may be submitted while the current one is being awaited; the
        // loop ends only when no future is stored.
        while (Objects.nonNull(future))
        {
            SQLException sqlException;
            try
            {
                sqlException = future.get();
                // The field is cleared only if it still holds the awaited future, so a build
                // submitted meanwhile stays stored and is awaited on the next pass.
                synchronized (this.futureLock)
                {
                    if (this.createStatusTreeFuture == future)
                        this.createStatusTreeFuture = null;
                }
            }
            catch (CancellationException ex)
            {
                // A cancelled build counts as no error, because a cancellation happens only when a
                // newer build has replaced it, and the loop then waits for that one.
                sqlException = null;
            }
            catch (InterruptedException | ExecutionException ex)
            {
                // An interrupted wait or a build that threw is wrapped so callers handle only
                // SQLException.
                sqlException = new SQLException(ex);
            }

            if (Objects.nonNull(sqlException))
                throw sqlException;

            // Reads the field again after each wait so that a build started during the wait is
            // also awaited before the tree is read.
            synchronized (this.futureLock)
            {
                future = this.createStatusTreeFuture;
            }
        }

        // The copy shares user objects with the cached tree but has its own nodes, so callers can
        // change its shape without affecting the cache.
        return cloneStatusTreeNode(this.statusTreeRootNode, predicateSupportedStructure);
    }

    /**
     * Copies a node recursively, keeping only children accepted by getChildren; a copied Structure
     * child is kept only if it has children left after filtering.
     */
    private DefaultMutableTreeNode cloneStatusTreeNode(DefaultMutableTreeNode rootNodeOrigin, Predicate<String> predicateSupportedStructure)
    {
        DefaultMutableTreeNode clonedRootNode = cloneDefaultMutableTreeNode(rootNodeOrigin);
        getChildren(rootNodeOrigin, predicateSupportedStructure).stream().forEach((childOrigin) ->
        {
            DefaultMutableTreeNode childClone = cloneStatusTreeNode(childOrigin, predicateSupportedStructure);

            // Attribute value and catalog object nodes are kept even when they have no children,
            // but empty structure branches are dropped; for example, a structure whose only child
            // structure is rejected by the predicate disappears as well.
            if (!((childClone.getUserObject() instanceof Structure)) || childClone.getChildCount() > 0)
                clonedRootNode.add(childClone);
        });
        return clonedRootNode;
    }

    /**
     * Copies only the user object and the allows-children flag; children are added by the caller.
     */
    private DefaultMutableTreeNode cloneDefaultMutableTreeNode(DefaultMutableTreeNode origin)
    {
        return new DefaultMutableTreeNode(origin.getUserObject(), origin.getAllowsChildren());
    }

    /**
     * Returns no children for a node that does not allow children, even if children are attached.
     */
    private List<DefaultMutableTreeNode> getChildren(DefaultMutableTreeNode parentTreeNode, Predicate<String> predicateSupportedStructure)
    {
        List<DefaultMutableTreeNode> children = new ArrayList<>(2);
        if (parentTreeNode.getAllowsChildren())
        {
            // Non-Structure children always pass; Structure children pass only when the predicate
            // accepts their name.
            Predicate<DefaultMutableTreeNode> predicateChild = (childNode) ->
                    (!((childNode.getUserObject() instanceof Structure)))
                            || predicateSupportedStructure.test(((Structure) childNode.getUserObject()).getName());

            IntStream.range(0, parentTreeNode.getChildCount())
                    .mapToObj((index) -> (DefaultMutableTreeNode) parentTreeNode.getChildAt(index))
                    .filter(predicateChild)
                    .forEach(children::add);
        }
        return children;
    }

    /**
     * Runs on a pool thread while holding the instance monitor; it replaces the root and the
     * installations list, then fills both.
     */
    private synchronized void createStatusTree() throws SQLException
    {
        IfcaDatabase db = getDatabase();

        StructureHierarchyMethods structureHierarchyMethods = StructureHierarchyMethods.getInstance(db);
        Structure structure = structureHierarchyMethods.getStructureByName("KATALOGOBJEKT");

        // The root starts without children allowed; getActiveCatalogStructureHierarchy switches
        // this on when it finds the first child row.
        this.statusTreeRootNode = new DefaultMutableTreeNode(structure, false);
        // Installations must be reset before the hierarchy load, because createCatalogObject
        // appends to this list while the catalog nodes are built.
        this.installations = new ArrayList<>(2);

        getActiveCatalogStructureHierarchy(this.statusTreeRootNode);

        // Must run after the hierarchy load, because it only enriches objects already gathered in
        // installations.
        addAdditionalCatalogTypes();
    }

    /**
     * Clears the tree below the given root and reloads the structure hierarchy with its catalog
     * nodes beneath it.
     */
    private void resetActiveCatalogStructureHierarchy(DefaultMutableTreeNode rootNode) throws SQLException
    {
        removeChildNodes(rootNode);

        getActiveCatalogStructureHierarchy(rootNode);
    }

    /**
     * Recurses into every child first, then turning off allowsChildren on a DefaultMutableTreeNode
     * removes all of that node's children, so the subtree is torn down from the bottom up.
     */
    private void removeChildNodes(DefaultMutableTreeNode parentNode)
    {
        IntStream.range(0, parentNode.getChildCount())
                .mapToObj((index) -> (DefaultMutableTreeNode) parentNode.getChildAt(index))
                .forEach((childNode) -> removeChildNodes(childNode));

        parentNode.setAllowsChildren(false);
    }

    /**
     * Loads the structure hierarchy breadth-first below rootNode, then hands the structures
     * without child structures to getCatalogHierarchy.
     */
    private void getActiveCatalogStructureHierarchy(DefaultMutableTreeNode rootNode) throws SQLException
    {
        IfcaDatabase db = getDatabase();

        // The label column is chosen by the default locale's language code, so the LABEL table is
        // expected to have one column per language.
        String language = Locale.getDefault().getLanguage();
        // Selects the child structures of one parent in RFOLGE order, taking active ones and,
        // whatever its active flag, the one named NULLTRASSE.
        String sql = String.format("select s.ST_ID, PARENT, CHILD, lb.LABEL_ID, "
                        + "      %s, RFOLGE, AKTIV, LAGERBAR from INFOCABLE.LABEL lb, INFOCABLE.STRUKTUR s "
                        + "where PARENT=? and (AKTIV=1 or CHILD=?)"
                        + "and s.LABEL_ID=lb.LABEL_ID order by RFOLGE",
                language);
        // The prepared statement is fetched under a fixed key, so it can be shared by other
        // callers; the synchronized block below keeps its parameters and execution together.
        PreparedStatement ps = db.getPreparedStatement(CatalogTreeDatabaseMethods.class.getName() + "#getActiveCatalogStructureHierarchy", sql);

        CatalogFactory catalogFactory = IfcaFactory.getFactory(db, CatalogFactory.class);
        List<DefaultMutableTreeNode> parentNodes = new ArrayList<>(2);
        parentNodes.add(rootNode);

        // The list grows while it is being walked; because the size is read again on every pass,
        // each newly added child is queried as a parent in turn, level by level.
        for (int i = 0; i < parentNodes.size(); i++)
        {
            synchronized (ps)
            {
                DefaultMutableTreeNode parentNode = parentNodes.get(i);

                ps.setString(1, ((Structure) parentNode.getUserObject()).getName());
                ps.setString(2, "NULLTRASSE");
                try (ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                    {
                        // A structure already known to the factory is reused; otherwise it is
                        // built from the row and registered, so later builds share the same
                        // Structure objects.
                        Structure structure = catalogFactory.getStructure(rs.getLong(1));
                        if (Objects.isNull(structure))
                        {
                            structure = new Structure(rs.getLong(1), rs.getString(3), (Structure) parentNode.getUserObject());
                            structure.setLblId(rs.getLong(4));
                            structure.setLabel(rs.getString(5));
                            structure.setOrder(rs.getInt(6));
                            structure.setStructureState(StructureState.get(rs.getInt(7)));
                            structure.setStorable(Storable.get(rs.getInt(8)));
                            catalogFactory.putStructure(structure);
                        }

                        // Children are allowed only once a row exists, so nodes that stay without
                        // children mark the leaf structures used below.
                        if (!parentNode.getAllowsChildren())
                            parentNode.setAllowsChildren(true);

                        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(structure, false);
                        parentNode.add(childNode);
                        parentNodes.add(childNode);
                    }
                }
            }
        }

        // For example, with root KATALOGOBJEKT having children A and B, and A having child A1, the
        // leaves passed on are B and A1.
        getCatalogHierarchy(parentNodes.stream().filter((treeNode) -> !treeNode.getAllowsChildren()).collect(Collectors.toList()));
    }

    /**
     * Attribute value nodes are tried first; only leaves that received none get catalog objects
     * directly, and leaves still empty after both steps are detached from their parents.
     */
    private void getCatalogHierarchy(Collection<DefaultMutableTreeNode> structureLeaveNodes) throws SQLException
    {
        addAttributeNodes(structureLeaveNodes);
        addCataloObjectNodes(structureLeaveNodes.stream().filter((treeNode) -> !treeNode.getAllowsChildren()).collect(Collectors.toList()));

        structureLeaveNodes
                .stream()
                .filter((treeNode) -> !treeNode.getAllowsChildren())
                .forEach(DefaultMutableTreeNode::removeFromParent);
    }

    private void addCataloObjectNodes(Collection<DefaultMutableTreeNode> structureLeaveNodes) throws SQLException
    {
        // Racks and frames without height marks are loaded once and skipped for every batch below.
        Collection<Long> invalidKtIds = getInvalidRackKtIds();

        IfcaDatabase db = getDatabase();

        // The outer join on TRASSEN keeps objects without a route row; their STY_ID then comes
        // back from getLong as 0. Only objects whose KT_VERWENDEN is null or 'j' are included,
        // sorted by short name without regard to case.
        String format = "select ks.ST_ID, kt.KT_ID, kt.KT_KURZBEZ, kt.KT_LANGBEZ, t.STY_ID "
                + "from INFOCABLE.TRASSEN t, INFOCABLE.KATALOGOBJEKT kt, INFOCABLE.KT_ST ks "
                + "where ks.ST_ID in (%s) and ks.KT_ID=kt.KT_ID and kt.KT_ID=t.KT_ID(+) "
                + "and (KT_VERWENDEN is null or KT_VERWENDEN= 'j') "
                + "order by NLSSORT(KT_KURZBEZ, 'NLS_SORT=BINARY_CI')";
        // Structure ids are fed in batches; each nextIds result fills the in-clause of one query.
        IdIterator<Long> stIds = new IdIterator(structureLeaveNodes.stream().map((leave) -> ((Structure) leave.getUserObject()).getId()));
        while (stIds.hasNext())
        {
            String sql = String.format(format, stIds.nextIds());

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
            {
                while (rs.next())
                {
                    long stId = rs.getLong(1);
                    long ktId = rs.getLong(2);

                    if (!invalidKtIds.contains(ktId))
                    {
                        // Each row is routed to the leaf node whose structure id matches the row's
                        // ST_ID.
                        DefaultMutableTreeNode structureLeaveNode = structureLeaveNodes
                                .stream()
                                .filter((leave) -> ((Structure) leave.getUserObject()).getId() == stId)
                                .findFirst()
                                .get();

                        CatalogObject catalogObject = createCatalogObject(
                                ktId,
                                rs.getString(3),
                                rs.getString(4),
                                (Structure) structureLeaveNode.getUserObject(),
                                rs.getLong(5)
                        );

                        // Turning on allowsChildren here also stops getCatalogHierarchy from
                        // detaching this leaf.
                        if (!structureLeaveNode.getAllowsChildren())
                            structureLeaveNode.setAllowsChildren(true);
                        structureLeaveNode.add(new DefaultMutableTreeNode(catalogObject, false));
                    }
                }
            }
        }
    }

    /**
     * Returns the ids of rack objects from SCHRANK or GESTELL that have no row in HOEHENKN; the
     * result is a list, so lookups are linear.
     */
    private Collection<Long> getInvalidRackKtIds() throws SQLException
    {
        IfcaDatabase db = getDatabase();

        Collection<Long> invalidKtIds = new ArrayList<>(2);

        String sql = "select KT_ID from ("
                + "select KT_ID from INFOCABLE.SCHRANK "
                + "     union all "
                + "     select KT_ID from INFOCABLE.GESTELL) s "
                + "where not exists "
                + " (select h.KT_ID from INFOCABLE.HOEHENKN h where s.KT_ID=h.KT_ID)";
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
        {
            while (rs.next())
            {
                invalidKtIds.add(rs.getLong(1));
            }
        }
        return invalidKtIds;
    }

    /**
     * Attaches UNTERART attributes to each leaf structure and adds one node per attribute value
     * that has catalog objects.
     */
    private void addAttributeNodes(Collection<DefaultMutableTreeNode> structureLeaveNodes) throws SQLException
    {
        IfcaDatabase db = getDatabase();

        // The doubled percent sign survives this first format as %s, which the id batch fills
        // later; the attribute name and the language column are fixed here. The outer join keeps
        // attributes without a label.
        String format = String.format("select s.ST_ID, a.AT_ID, a.NAME, a.FEST, a.RFOLGE, a.LABEL_ID, l.%s, a.GUITYP "
                        + "from INFOCABLE.LABEL l, INFOCABLE.ATTRIBUT a, INFOCABLE.ST_AT s "
                        + "where ST_ID in (%%s) and s.AT_ID=a.AT_ID and a.NAME='%s' "
                        + "and a.LABEL_ID=l.LABEL_ID(+)",
                Locale.getDefault().getLanguage(),
                "UNTERART");
        IdIterator<Long> stIds = new IdIterator(structureLeaveNodes.stream().map((leave) -> ((Structure) leave.getUserObject()).getId()));
        while (stIds.hasNext())
        {
            String sql = String.format(format, stIds.nextIds());

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
            {
                while (rs.next())
                {
                    long stId = rs.getLong(1);

                    DefaultMutableTreeNode structureLeaveNode = structureLeaveNodes.stream()
                            .filter((leave) -> ((Structure) leave.getUserObject()).getId() == stId)
                            .findFirst()
                            .get();

                    // FEST equal to 0 is mapped to true for the attribute's boolean flag.
                    Attribute attribute = new Attribute(
                            rs.getLong(2),
                            rs.getString(3),
                            rs.getInt(4) == 0,
                            rs.getInt(5),
                            rs.getLong(6),
                            rs.getString(7),
                            rs.getString(8)
                    );

                    ((Structure) structureLeaveNode.getUserObject()).add(attribute);

                    // Runs one extra query per attribute, which adds that attribute's values as
                    // child nodes.
                    addAttributeValueNode(structureLeaveNode, attribute);
                }
            }
        }
    }

    /**
     * Loads every value of one attribute in RFOLGE order; each value is added to the attribute,
     * but only values with catalog objects become tree nodes.
     */
    private void addAttributeValueNode(DefaultMutableTreeNode structureLeaveNode, Attribute attribute) throws SQLException
    {
        IfcaDatabase db = getDatabase();

        // nvl falls back to the raw WERT when the value has no label in the current language.
        String sql = String.format("select WERT_ID, WERT, FEST, STANDARD, a.LABEL_ID, nvl(l.%s, WERT), RFOLGE "
                        + "from INFOCABLE.LABEL l, INFOCABLE.ATTWERT a "
                        + "where a.AT_ID=%d and a.LABEL_ID=l.LABEL_ID(+) "
                        + "order by RFOLGE",
                Locale.getDefault().getLanguage(),
                attribute.getId());
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
        {
            Structure structure = (Structure) structureLeaveNode.getUserObject();

            while (rs.next())
            {
                // FEST equal to 0 and STANDARD equal to 1 become the value's two boolean flags.
                AttributeValue attributeValue = new AttributeValue(
                        rs.getLong(1),
                        rs.getString(2),
                        rs.getInt(3) == 0,
                        rs.getInt(4) == 1,
                        rs.getLong(5),
                        rs.getString(6),
                        rs.getInt(7),
                        attribute
                );

                attribute.add(attributeValue);

                Optional.ofNullable(createAttributeValueNode(structure, attributeValue))
                        .ifPresent((attributeValueNode) ->
                        {
                            if (!structureLeaveNode.getAllowsChildren())
                                structureLeaveNode.setAllowsChildren(true);
                            structureLeaveNode.add(attributeValueNode);
                        });
            }
        }
    }

    /**
     * Returns null when no catalog object carries the value, so the caller adds no empty value
     * nodes.
     */
    private DefaultMutableTreeNode createAttributeValueNode(Structure structure, AttributeValue attributeValue) throws SQLException
    {
        DefaultMutableTreeNode defaultMutableTreeNode = null;

        Collection<CatalogObject> catalogObjects = getCatalogObjectsFromAttributeValue(structure, attributeValue);

        if (catalogObjects.size() > 0)
        {
            defaultMutableTreeNode = new DefaultMutableTreeNode(attributeValue, true);

            catalogObjects.stream()
                    .map((catalogObject) -> new DefaultMutableTreeNode(catalogObject, false))
                    .forEach(defaultMutableTreeNode::add);
        }

        return defaultMutableTreeNode;
    }

    /**
     * Finds the catalog objects linked to the value through KTWERT; every object is given the
     * passed structure rather than the ST_ID from the row. It relies on createStatusTree having
     * set installations, since createCatalogObject may add to that list.
     */
    public Collection<CatalogObject> getCatalogObjectsFromAttributeValue(Structure structure, AttributeValue attributeValue) throws SQLException
    {
        Collection<CatalogObject> catalogObjects = new ArrayList<>(2);

        IfcaDatabase db = getDatabase();

        String sql = String.format("select kt.KT_ID, kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, t.STY_ID "
                        + "from INFOCABLE.TRASSEN t, "
                        + " INFOCABLE.KT_ST ks, INFOCABLE.KATALOGOBJEKT kt, INFOCABLE.KTWERT kw "
                        + "where kw.WERT_ID=%d and kw.KT_ID=kt.KT_ID and kt.KT_ID=ks.KT_ID and kt.KT_ID=t.KT_ID(+) "
                        + "order by NLSSORT(KT_KURZBEZ, 'NLS_SORT=BINARY_CI')",
                attributeValue.getId());
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
        {
            while (rs.next())
            {
                CatalogObject catalogObject = createCatalogObject(
                        rs.getLong(1),
                        rs.getString(2),
                        rs.getString(3),
                        structure,
                        rs.getLong(5)
                );
                catalogObjects.add(catalogObject);
            }
        }

        // Doors and windows outside the bulkhead structure keep only the catalog objects with fitting openings.
        if (structure.isType("TUEFEN") && !structure.isType("SCHOTT"))
            catalogObjects = filterDoWisWithWithOpenings(catalogObjects);

        return catalogObjects;
    }

    /**
     * Keeps, in their input order, only the objects whose id the query returns; duplicate rows
     * collapse through distinct.
     */
    public Collection<CatalogObject> filterDoWisWithWithOpenings(Collection<CatalogObject> catalogObjects) throws SQLException
    {
        IfcaDatabase db = getDatabase();

        Collection<Long> doWiKtIds = new ArrayList<>(2);

        IdIterator<Long> ktIds = new IdIterator(catalogObjects.stream().map(CatalogObject::getId));
        // For each candidate e linked to an opening object a through KT_EB and AF_KT, a row exists
        // when a carries the variable-geometry value, when e's cuboid height and width are at most
        // a's, when e's cylinder height and diameter are at most a's, or when e belongs to
        // structure SCHOTT. For example, a cuboid of 2000 by 900 mm fits an opening of 2100 by
        // 1000 mm and is kept.
        String format = "select distinct ke.KT_ID "
                + "from INFOCABLE.AF_KT ak, INFOCABLE.KT_EB ke "
                + "where ke.KT_ID in (%s) and ke.EB_ID=ak.AF_ID and exists "
                + " (select aw.WERT_ID from INFOCABLE.ATTWERT aw, INFOCABLE.KTWERT kw"
                + "   where ak.KT_ID=kw.KT_ID and kw.WERT_ID=aw.WERT_ID"
                + "   and aw.WERT='%s'"
                + "   union all"
                + "   select a.WERT_ID from INFOCABLE.QUADER e, INFOCABLE.QUADER a"
                + "   where ak.KT_ID=a.KT_ID and ke.KT_ID=e.KT_ID"
                + "   and e.HOE_MM<=a.HOE_MM and e.BREI_MM<=a.BREI_MM"
                + "   union all"
                + "   select a.WERT_ID from INFOCABLE.ZYLINDER e, INFOCABLE.ZYLINDER a"
                + "   where ak.KT_ID=a.KT_ID and ke.KT_ID=e.KT_ID"
                + "   and e.HOE_MM<=a.HOE_MM and e.DURCHM_MM<=a.DURCHM_MM"
                + "   union all"
                + "   select KT_ID from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks"
                + "   where ke.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID"
                + "   and s.CHILD='%s')";
        while (ktIds.hasNext())
        {
            String sql = String.format(format, ktIds.nextIds(), GeometryType.GEOMETRY_VARIABEL.getSymbol(), "SCHOTT");

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
            {
                while (rs.next())
                {
                    doWiKtIds.add(rs.getLong(1));
                }
            }
        }
        return catalogObjects.stream()
                .filter((ktDoWi) -> doWiKtIds.contains(ktDoWi.getId()))
                .collect(Collectors.toList());
    }

    /**
     * Delegates creation to CatalogObjectMethods and also records objects from installation
     * structures, which addBuiltInTypes, addBusTypes and getInstallation rely on later.
     */
    private CatalogObject createCatalogObject(long id, String name, String description, Structure structure,
                                              long styId)
    {
        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(getDatabase());
        CatalogObject catalogObject = catalogObjectMethods.createCatalogObject(id, name, description, structure, styId);

        if (StructureConstants.testStructure(structure, "NETZWERK", "TUEFEN",
                "CCTV", "INVENTAR", "ROUTING"))
        {
            this.installations.add(catalogObject);
        }
        return catalogObject;
    }

    private void addAdditionalCatalogTypes() throws SQLException
    {
        addBuiltInTypes();
        addBusTypes();
    }

    /**
     * Adds built-in types to the matching installations; rows are sorted by KT_ID so that
     * consecutive rows for one object reuse the same lookup.
     */
    private void addBuiltInTypes() throws SQLException
    {
        IfcaDatabase db = getDatabase();

        String format = "select e.KT_ID, t.EB_ID, t.EB_BESCHR "
                + "from INFOCABLE.EINBAUTYP t, INFOCABLE.KT_EB e "
                + "where e.KT_ID in (%s) and e.EB_ID=t.EB_ID "
                + "order by KT_ID";
        // The ids come from installations, so each KT_ID returned can be found by getInstallation.
        IdIterator<Long> idIterator = new IdIterator(this.installations.stream()
                .filter(predicateBuiltInObjects())
                .map(CatalogObject::getId));

        CatalogObject catalogObject = null;
        CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
        while (idIterator.hasNext())
        {
            String sql = String.format(format, idIterator.nextIds());

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
            {
                while (rs.next())
                {
                    // The current object is kept across rows and batches and looked up again only
                    // when KT_ID changes.
                    if (catalogObject == null || catalogObject.getId() != rs.getLong(1))
                    {
                        catalogObject = getInstallation(rs.getLong(1));
                    }

                    BuiltInType builtInType = catalogFactory.createBuiltInType(
                            rs.getLong(2),
                            rs.getString(3)
                    );

                    catalogObject.addBuiltInType(builtInType);
                }
            }
        }
    }

    /**
     * Accepts installations from the five installation structures; route objects among them
     * qualify only when their end-symbol value is the yes value.
     */
    private Predicate<CatalogObject> predicateBuiltInObjects()
    {
        return catalogObject ->
                StructureConstants.testCatalogObject(catalogObject, "NETZWERK",
                        "TUEFEN", "CCTV", "INVENTAR",
                        "ROUTING")
                        && (!StructureConstants.testCatalogObject(catalogObject, "TRASSEN")
                        || catalogObject.getWertIdTrassenEndsymbol() == AttwertConstants.WERT_ID_TRASSEN_ENDSYMBOL_J);
    }

    /**
     * Same batching and lookup as addBuiltInTypes, but it loads bus types as slot types for
     * network and CCTV objects.
     */
    private void addBusTypes() throws SQLException
    {
        IfcaDatabase db = getDatabase();

        String format = "select kb.KT_ID, bt.BT_ID, bt.BT_TYP, bt.BT_BESCHR, bt.SYMBOL "
                + " from INFOCABLE.BUSTYP bt, INFOCABLE.KT_BT kb "
                + "where kb.KT_ID in (%s) and kb.BT_ID=bt.BT_ID "
                + "order by KT_ID";
        IdIterator<Long> idIterator = new IdIterator(this.installations.stream()
                .filter(predicateBusTypeObjects())
                .map(CatalogObject::getId));

        CatalogObject catalogObject = null;
        CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
        while (idIterator.hasNext())
        {
            String sql = String.format(format, idIterator.nextIds());

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql))
            {
                while (rs.next())
                {
                    if (catalogObject == null || catalogObject.getId() != rs.getLong(1))
                    {
                        catalogObject = getInstallation(rs.getLong(1));
                    }

                    SlotType slotType = catalogFactory.createSlotType(
                            rs.getLong(2),
                            rs.getString(3),
                            rs.getString(4),
                            rs.getString(5)
                    );

                    catalogObject.addBusType(slotType);
                }
            }
        }
    }

    /**
     * Narrower than predicateBuiltInObjects: only NETZWERK and CCTV objects, with the same
     * end-symbol condition for route objects.
     */
    private Predicate<CatalogObject> predicateBusTypeObjects()
    {
        return catalogObject ->
                StructureConstants.testCatalogObject(catalogObject, "NETZWERK",
                        "CCTV")
                        && (!StructureConstants.testCatalogObject(catalogObject, "TRASSEN")
                        || catalogObject.getWertIdTrassenEndsymbol() == AttwertConstants.WERT_ID_TRASSEN_ENDSYMBOL_J);
    }

    /**
     * Linear search of installations; get throws if no object has the id, so callers pass only ids
     * drawn from installations.
     */
    private CatalogObject getInstallation(long ktId)
    {
        return this.installations
                .stream()
                .filter((installation) -> installation.getId() == ktId)
                .findFirst()
                .get();
    }

}
