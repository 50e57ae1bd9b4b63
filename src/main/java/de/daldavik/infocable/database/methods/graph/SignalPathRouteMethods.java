/*
 * Builds the outgoing edges of one signal-path graph vertex. It stages intermediate results in
 * temporary database tables and then reads the last table back into SPEdge objects. getEdges runs
 * a fixed chain of steps. initBuildInComponents collects instance ids into TMP_OPR_ROUTING_TMP_ID,
 * initTmpRouting turns their ports into signal-path rows in TMP_OPR_ROUTING, and selectPpvData
 * expands those into in/out port pairs in TMP_OPR_ROUTING_EDGE. selectSPEdges then groups the
 * pairs by target root instance. Each step reads the table the previous one wrote. One instance
 * per database is registered through getInstance and unregistered on disconnect; three replaceable
 * callbacks tune filtering, progress reporting and patch handling.
 */
package de.daldavik.infocable.database.methods.graph;

import de.daldavik.cafm.math.graph.geometric.VertexGraph;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.route.signalpath.SPEdge;
import de.daldavik.infocable.model.route.signalpath.SPGraph;
import de.daldavik.infocable.model.route.signalpath.SPVertex;
import de.daldavik.infocable.model.status.BaseStatus;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 *
 * Delivers the SignalPathVertex and SignalPathEdge objects of the
 * signal-paths of an instance-hierarchy.
 *
 */
public class SignalPathRouteMethods extends IfcaDatabaseMethods {

    /**
     * BiFuncion for testing the PortType of PortInstances. First argument
     * PortInstance of the CableInstance to be tested, the second Collection of
     * the PortTypes to be tested. A boolean value obtained by applying
     * functions to both arguments determines whether the communication is
     * available to be shown.
     */
    private BiFunction<PortInstance, Collection<PortType>, Boolean> isPortInstancePortTypeMatching
            = (p, c) -> {
                // Default accepts every port, so unless initPortInstancePortTypeMatching replaces
                // it, selectSPEdges drops no row on port type.
                return true;
            };
    /**
     * Stays null until initStatusConsumer is called; getEdges checks for null before reporting, so
     * leaving it unset is allowed.
     */
    private Consumer<String> statusConsumer;
    /**
     * Default true means addPpvsToEdge discards every PPV chain longer than one, i.e. any
     * connection that runs through transit ports; selectSPEdges reads the supplier once per call.
     */
    private Supplier<Boolean> skipPatchesSupplier = () -> {
        return true;
    };

    /**
     * Prepares the temporary tables before any query can run and registers a disconnect listener;
     * getInstance is the path that shares one object per database.
     */
    public SignalPathRouteMethods(Database database) {
        super(database);
        // Failures are logged and not rethrown, so construction completes even when a table could
        // not be prepared.
        prepareTmpTables();
        addDatabaseListener(database);
    }

    private void addDatabaseListener(Database database) {
        // Only databaseDisconnect is overridden; dropping the registration there makes the next
        // getInstance after a reconnect build a new object and prepare the tables again.
        database.addDatabaseListener(new DatabaseListener() {
            @Override
            public void databaseDisconnect(Database database) {
                removeThisFromDatabase(database);
            }
        });
    }

    /**
     * Lazy per-database registry lookup: an existing object registered under this class is
     * returned, otherwise a new one is created and registered before being returned.
     */
    public static SignalPathRouteMethods getInstance(IfcaDatabase database) {
        SignalPathRouteMethods signalPathRouteMethods = database.getDatabaseMethods(SignalPathRouteMethods.class);
        if (signalPathRouteMethods == null) {
            signalPathRouteMethods = new SignalPathRouteMethods(database);
            database.addDatabaseMethods(signalPathRouteMethods);
        }
        return signalPathRouteMethods;
    }

    private void removeThisFromDatabase(Database database) {
        // Looks up whatever object is registered for the class rather than using this, and removes
        // it only if one is present, so a repeated disconnect does nothing.
        SignalPathRouteMethods signalPathRouteMethods
                = database.getDatabaseMethods(SignalPathRouteMethods.class);
        if (Objects.nonNull(signalPathRouteMethods)) {
            database.removeDatabaseMethods(signalPathRouteMethods);
        }
    }

    private void prepareTmpTables() {
        try {
            // Every table name reported by TmpSignalPathRouteTableMethods is prepared in turn.
            TmpSignalPathRouteTableMethods tmpTableMethodes
                    = TmpSignalPathRouteTableMethods.getInstance(getDatabase());
            for (String tmpTableName : tmpTableMethodes.getTmpTableNames()) {
                tmpTableMethodes.prepareTmpTable(tmpTableName);
            }
        } catch (SQLException ex) {
            Logger.getLogger(SignalPathRouteMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The function gets a PortInstance and the current vertex's port types and must return true to
     * keep the row; selectSPEdges negates the result, so returning a null Boolean would throw on
     * unboxing.
     */
    public void initPortInstancePortTypeMatching(BiFunction<PortInstance, Collection<PortType>, Boolean> function) {
        isPortInstancePortTypeMatching = function;
    }

    /**
     * Receives the node name of each vertex as getEdges starts on it.
     */
    public void initStatusConsumer(Consumer<String> statusConsumer) {
        this.statusConsumer = statusConsumer;
    }

    /**
     * Replaces the patch-skipping switch used by addPpvsToEdge; the new supplier is consulted at
     * the start of each selectSPEdges call.
     */
    public void setSkipPatchesSupplier(Supplier<Boolean> skipPatchesSupplier) {
        this.skipPatchesSupplier = skipPatchesSupplier;
    }

    /**
     * Builds the signal-path edges leading away from the given vertex.
     *
     * @param <E> edge type, extends SPEdge
     * @param graph SPGraph
     * @param vertex SPVertex
     * @return edges starting at vertex, or an empty list on database errors.
     */
    public <E extends SPEdge> Collection<E> getEdges(SPGraph graph, SPVertex vertex) {
        Collection<E> edges;
        try {
            // Reporting happens before any SQL, so a caller sees which node is being processed
            // even if a later step fails.
            if (Objects.nonNull(statusConsumer)) {
                statusConsumer.accept(vertex.getNode().getName());
            }
            // Order matters: each call deletes and refills the temporary table that the next call
            // reads, so the steps must run in this sequence for the same vertex.
            initBuildInComponents(vertex.getNode());
            initTmpRouting();
            deleteClosedEnds();
            selectPpvData();
            edges = selectSPEdges(graph, vertex);
            return edges;
        } catch (SQLException ex) {
            // Any SQLException from any step is logged and an empty list returned, so a failure
            // looks the same to the caller as a vertex with no edges.
            Logger.getLogger(SignalPathRouteMethods.class.getName()).log(Level.SEVERE, null, ex);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Rebuilds TMP_OPR_ROUTING_TMP_ID for the given root. It inserts the root id and the other
     * members of every PATCH group (case-insensitive GRP_TYP) that contains the root, skipping ids
     * already present. For each collected id it then adds every descendant reached through KTI_KTI
     * and SLI_KTI/SLI links via CONNECT BY. Example: root 10 sits in a PATCH group with 11 and 12;
     * the table first holds 10, 11 and 12, then the children of each of them.
     */
    private void initBuildInComponents(Instance root) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final String sql
                = "declare"
                + "   grpIds p_type.typNumList;"
                + "  ktiIds p_type.typNumList;"
                + "  rootId NUMBER(38) := ?;"
                + "begin"
                + "   delete TMP_OPR_ROUTING_TMP_ID;"
                + "  insert into TMP_OPR_ROUTING_TMP_ID (TMP_ID)"
                + " values(rootId);"
                + "  select g.GRP_ID BULK COLLECT into grpIds"
                + " from INFOCABLE.GRUPPE~ g, INFOCABLE.GRP_KTI~ gk"
                + "   where rootId=KTI_ID and gk.GRP_ID=g.GRP_ID"
                + "   and upper(GRP_TYP)='PATCH';"
                + "  if grpIds.COUNT > 0 then"
                + "     forall i in grpIds.first..grpIds.last"
                + "       insert into TMP_OPR_ROUTING_TMP_ID (TMP_ID)"
                + "       select KTI_ID from INFOCABLE.GRP_KTI~ where grpIds(i)=GRP_ID"
                + "       and KTI_ID not in (select TMP_ID from TMP_OPR_ROUTING_TMP_ID);"
                + "  end if;"
                + "  select TMP_ID BULK COLLECT into ktiIds from TMP_OPR_ROUTING_TMP_ID;"
                + "  forall i in ktiIds.first..ktiIds.last "
                + "    insert into TMP_OPR_ROUTING_TMP_ID (TMP_ID)"
                + "    select KTI_ID_CH"
                + "    from (select KTI_ID, KTI_ID_CH from KTI_KTI union all"
                + "          select KTI_ID, KTI_ID_SLOBJ KTI_ID_CH"
                + "          from INFOCABLE.SLI_KTI~ si, INFOCABLE.SLI~ s where s.SLI_ID=si.SLI_ID)"
                + "    start with KTI_ID=ktiIds(i)"
                + "    connect by prior KTI_ID_CH=KTI_ID;"
                + "end;";
        // the call is cached by the database under its key and stays open
        final CallableStatement cs = db.prepareCall(
                getClass().getSimpleName() + ".initBuildInComponents",
                db.prepareSql(sql));
        // The shared statement is locked so another thread cannot rebind parameter 1 between
        // setLong and execute.
        synchronized (cs) {
            // The root id fills rootId, the block's only bind parameter.
            cs.setLong(1, root.getId());
            cs.execute();
        }
    }

    /**
     * Rebuilds TMP_OPR_ROUTING. Each collected instance's ports with POI_BELEGT 'j' or 'p' and
     * POI_SEITE not 'g' (null counts as not 'g') are used only when hasVisibleTransit reports a
     * usable partner; their PPVs are gathered. One row (KTI_ID, POI_ID, SWG_ID) is inserted per
     * signal path, skipping SWG_IDs already present, so the first port to reach a path owns it.
     * Rows are then removed whose instance, port or path has an IS_ZUORD bit in status, or whose
     * path's PPVs touch a KTI, or failing that an LTI, with such a bit.
     */
    private void initTmpRouting() throws SQLException {
        final IfcaDatabase db = getDatabase();
        // When no port qualifies, the block returns early and leaves TMP_OPR_ROUTING empty, so no
        // edges result for this vertex.
        String sql = "declare"
                + "   query      VARCHAR2(1024);"
                + "  swgIds     p_type.typNumList;"
                + "  ktiIds     p_type.typNumList := p_type.typNumList();"
                + "  poiIds     p_type.typNumList := p_type.typNumList();"
                + "  ppvIds     p_type.typNumList := p_type.typNumList();"
                + "  tmpKtiIds  p_type.typNumList;"
                + "  tmpPoiIds  p_type.typNumList;"
                + "  tmpPpvIds  p_type.typNumList;"
                + "  i          NUMBER;"
                + "  status     NUMBER := %d;"
                + "  %s"
                + "begin"
                + "   delete TMP_OPR_ROUTING;"
                + "  for p in (select POI_ID, KTI_ID from INFOCABLE.POI~, TMP_OPR_ROUTING_TMP_ID"
                + "             where TMP_ID=KTI_ID"
                + "                and lower(POI_BELEGT) in ('j', 'p') and nvl(POI_SEITE, ' ') != 'g') loop"
                + "     if hasVisibleTransit(p.POI_ID, p.KTI_ID) > 0 then"
                + "       select p.KTI_ID, p.POI_ID, PPV_ID"
                + "         BULK COLLECT into tmpKtiIds, tmpPoiIds, tmpPpvIds from INFOCABLE.PPV~"
                + "        where p.POI_ID in (POI_ID_1, POI_ID_2);"
                + "      ktiIds := ktiIds multiset union all tmpKtiIds;"
                + "      poiIds := poiIds multiset union all tmpPoiIds;"
                + "      ppvIds := ppvIds multiset union all tmpPpvIds;"
                + "    end if;"
                + "  end loop;"
                + "  if ktiIds.COUNT = 0 then"
                + "     return;"
                + "  end if;"
                + "  forall i in ktiIds.first..ktiIds.last"
                + "     insert into TMP_OPR_ROUTING (KTI_ID, POI_ID, SWG_ID)"
                + "     select ktiIds(i), poiIds(i), SWG_ID"
                + "       from INFOCABLE.SWG_PPV~ where ppvIds(i)=PPV_ID"
                + "        and SWG_ID not in (select SWG_ID from TMP_OPR_ROUTING);"
                + "  delete TMP_OPR_ROUTING t where exists"
                + "     (select i.KTI_ID from INFOCABLE.KTI~ i"
                + "       where t.KTI_ID=i.KTI_ID and bitand(nvl(IS_ZUORD, 0), status) > 0);"
                + "  delete TMP_OPR_ROUTING t where exists"
                + "     (select p.POI_ID from INFOCABLE.POI~ p"
                + "       where t.POI_ID=p.POI_ID and bitand(nvl(IS_ZUORD,0), status) > 0);"
                + "  delete TMP_OPR_ROUTING t where exists"
                + "     (select s.SWG_ID from INFOCABLE.SIGNALWEG~ s"
                + "       where t.SWG_ID=s.SWG_ID and bitand(nvl(IS_ZUORD,0), status) > 0);"
                + "  select SWG_ID BULK COLLECT into swgIds from TMP_OPR_ROUTING;"
                + "  i := 1;"
                + "  while i <= swgIds.COUNT loop"
                + "     select PPV_ID BULK COLLECT into ppvIds"
                + "       from INFOCABLE.SWG_PPV~ where swgIds(i)= SWG_ID;"
                + "    forall j in ppvIds.first..ppvIds.last"
                + "       delete from TMP_OPR_ROUTING"
                + "        where swgIds(i)=SWG_ID and exists"
                + "          (select PPV_ID from INFOCABLE.KTI~ k, INFOCABLE.PPV_KTI~ v"
                + "            where ppvIds(j)=PPV_ID and v.KTI_ID=k.KTI_ID"
                + "              and bitand(nvl(k.IS_ZUORD,0), status) > 0);"
                + "    if SQL%%ROWCOUNT = 0 then"
                + "       forall j in ppvIds.first..ppvIds.last"
                + "         delete from TMP_OPR_ROUTING"
                + "          where swgIds(i)=SWG_ID and exists"
                + "            (select PPV_ID from INFOCABLE.LTI~ l, INFOCABLE.PPV_LTI~ v"
                + "              where ppvIds(j)=PPV_ID and v.LTI_ID=l.LTI_ID"
                + "                and bitand(nvl(l.IS_ZUORD,0), status) > 0);"
                + "    end if;"
                + "    i := i + 1;"
                + "  end loop;"
                + "end;";
        // %d receives the status mask, the bitwise OR of the two lock status ids, and %s the
        // hasVisibleTransit function; status is declared before %s because the status-filtered
        // function text refers to it. SQL%%ROWCOUNT is written doubled so that format yields
        // SQL%ROWCOUNT.
        sql = String.format(
                sql,
                (BaseStatus.LOCK_CHECKED_OUT.getIsId()
                | BaseStatus.LOCK_CONNECTION.getIsId()),
                getHasVisibleTransitStatement(true));
        // The text is built anew on every call and has no bind parameters, so a short-lived
        // Statement is opened and closed here.
        try (Statement s = db.createStatement()) {
            s.execute(db.prepareSql(sql));
        }
    }

    private void deleteClosedEnds() throws SQLException {
    }

    private void ppvKtiToTmpRoutigEdge() throws SQLException {
        final IfcaDatabase db = getDatabase();
        final String sql
                = "declare "
                + "  ktiIds  p_type.typNumList;"
                + "  n       int;"
                + "begin"
                + "  delete TMP_OPR_ROUTING_EDGE;"
                + "  for tmp in (select KTI_ID, POI_ID, SWG_ID from TMP_OPR_ROUTING) loop"
                + "    n := 1;"
                + "    for ppv in (select PPV_ID from INFOCABLE.SWG_PPV~ where tmp.SWG_ID=SWG_ID) loop"
                + "      select KTI_ID BULK COLLECT into ktiIds from INFOCABLE.PPV_KTI~ "
                + "       where ppv.PPV_ID=PPV_ID;"
                + "      if ktiIds.COUNT > 0 then"
                + "        n := 0;"
                + "        for k in ktiIds.first..ktiIds.last loop "
                + "           select count(KTI_ID_HTR) into n from INFOCABLE.HTR_KTI~ "
                + "           where ktiIds(k)=KTI_ID;"
                + "          exit when n > 0;"
                + "        end loop;"
                + "        exit when n > 0;"
                + "      end if;"
                + "    end loop;"
                + "    if n > 0 then"
                + "      insert into TMP_OPR_ROUTING_EDGE (KTI_ID_IN, POI_ID_IN, SWG_ID)"
                + "      values (tmp.KTI_ID, tmp.POI_ID, tmp.SWG_ID);"
                + "    end if;"
                + "  end loop;"
                + "end;";
        try (Statement s = db.createStatement();) {
            s.execute(db.prepareSql(sql));
        }
    }

    private void deleteTmpOprRoutingFromTmpRoutigEdge() throws SQLException {
        final IfcaDatabase db = getDatabase();
        final String sql
                = "declare "
                + "  TYPE typPoiRec  is RECORD(POI_ID NUMBER(38), KTI_ID NUMBER(38));"
                + "  TYPE typPoiList is VARRAY(500000) of typPoiRec;"
                + "  ppvIds  p_type.typNumList;"
                + "  poiList typPoiList;"
                + "  i       int;"
                + "  %s"
                + "begin"
                + " for tmp in (select KTI_ID_IN KTI_ID, POI_ID_IN POI_ID, SWG_ID from TMP_OPR_ROUTING_EDGE) loop"
                + "   select PPV_ID BULK COLLECT into ppvIds from INFOCABLE.SWG_PPV~ where tmp.SWG_ID=SWG_ID;"
                + "   poiList := typPoiList();"
                + "   for i in ppvIds.first..ppvIds.last loop   "
                + "    for ppv in (select POI_ID_1, POI_ID_2 from INFOCABLE.PPV~ where ppvIds(i)=PPV_ID) loop"
                + "      for poi in (select POI_ID, KTI_ID from INFOCABLE.POI~ "
                + "                   where POI_ID in (ppv.POI_ID_1, ppv.POI_ID_2)"
                + "                   and tmp.KTI_ID!=KTI_ID) loop"
                + "        poiList.extend;"
                + "        poiList(poiList.COUNT).POI_ID := poi.POI_ID;"
                + "        poiList(poiList.COUNT).KTI_ID := poi.KTI_ID;"
                + "      end loop;"
                + "    end loop;"
                + "  end loop;"
                + "   if poiList.COUNT > 0 then "
                + "     i := 1; "
                + "    while i <= poiList.COUNT loop "
                + "       exit when hasVisibleTransit(poiList(i).POI_ID, poiList(i).KTI_ID) > 0;"
                + "      i := i + 1;"
                + "    end loop;"
                + "    if i > poiList.COUNT then "
                + "       delete from TMP_OPR_ROUTING where tmp.SWG_ID=SWG_ID;"
                + "    end if;"
                + "  end if;"
                + " end loop;"
                + "end;";
        try (Statement s = db.createStatement();) {
            s.execute(db.prepareSql(String.format(sql, getHasVisibleTransitStatement(false))));
        }
    }

    /**
     * Returns a PL/SQL function declaration for embedding in a declare section. For port poiId on
     * instance ktiId, it finds the POI_POI partners of that port on the same instance, using
     * DECODE to pick the other side. A partner counts only when the instance has no KTI_KTI row
     * with KTI_KTI_EINBAU 'j', or the partner's POI_EINBAU is 'j'. It returns 1 if such a partner
     * has POI_BELEGT 'n' or 'a', or POI_MAXBELEGT minus its PPV count is positive. Example:
     * POI_MAXBELEGT 2 with one PPV gives FREI 1, so 1; otherwise 0.
     */
    private String getHasVisibleTransitStatement(boolean withStatus) {
        String stmt
                = "  function hasVisibleTransit(poiId NUMBER, ktiId NUMBER) RETURN NUMBER IS"
                + "     poiIds  p_type.typNumList; "
                + "    x       NUMBER := 1; "
                + "    ktiVis  NUMBER;"
                + "  begin "
                + "     select count(*) into ktiVis from INFOCABLE.KTI_KTI~ where KTI_ID_CH=ktiId and KTI_KTI_EINBAU='j';"
                + "    select DECODE(poiId, POI_ID_1, POI_ID_2, POI_ID_1)"
                + "       BULK COLLECT into poiIds"
                + "       from INFOCABLE.POI_POI~ "
                + "      where ktiId=KTI_ID and poiId in (POI_ID_1, POI_ID_2);"
                + "     while x <= poiIds.COUNT loop"
                + "        for p in (select POI_BELEGT, POI_MAXBELEGT, POI_EINBAU"
                + "                   from INFOCABLE.POI~"
                + "                  where poiIds(x)=POI_ID"
                + "                     %s) loop"
                + "          if ktiVis = 0 or p.POI_EINBAU = 'j' then"
                + "           if p.POI_BELEGT in ('n', 'a') then"
                + "              return 1;"
                + "           end if;"
                + "           for v in (select p.POI_MAXBELEGT-count(PPV_ID) FREI"
                + "                        from INFOCABLE.PPV~"
                + "                       where poiIds(x) in (POI_ID_1, POI_ID_2)) loop"
                + "              if v.FREI > 0 then "
                + "                return 1;"
                + "             end if;"
                + "           end loop;"
                + "         end if;"
                + "       end loop;"
                + "       x := x + 1;"
                + "    end loop;"
                + "    return 0;"
                + "  end hasVisibleTransit;";
        // The added filter skips partners whose IS_ZUORD shares a bit with status and relies on a
        // variable named status in the enclosing block; with false the placeholder stays empty and
        // no such variable is needed.
        if (withStatus) {
            return String.format(
                    stmt,
                    "and bitand(nvl(IS_ZUORD, 0), status) = 0"
            );
        }
        return String.format(stmt, "");
    }

    /**
     * Rebuilds TMP_OPR_ROUTING_EDGE. For each TMP_OPR_ROUTING row, it collects the distinct port
     * ids at either end of that signal path's PPVs, except the row's own POI_ID, using a linear
     * duplicate scan. insertTmpRoutingEdge then writes one edge row per collected port whose
     * IS_ZUORD has no status bit and that has a POI_POI partner on its own instance, also without
     * status bits. Example: PPVs (5,7) and (7,9), row port 5: candidates 7 and 9.
     */
    private void selectPpvData() throws SQLException {
        final IfcaDatabase db = getDatabase();
        String sql
                = "declare "
                + "  TYPE typPoiRec is RECORD(POI_ID_1 NUMBER(38), POI_ID_2 NUMBER(38));"
                + "  ppvIds  p_type.typNumList;"
                + "  poiRec  typPoiRec;"
                + "  poiIds  p_type.typNumList;"
                + "  i       NUMBER;"
                + "  status  NUMBER := %d;"
                + "  procedure insertTmpRoutingEdge(xKTI_ID NUMBER, xPOI_ID NUMBER, xSWG_ID NUMBER, poiId NUMBER) IS"
                + "    stmt  VARCHAR2(512);"
                + "    pnIds p_type.typNumList;"
                + "    n     NUMBER;"
                + "  begin"
                + "    for p1 in (select KTI_ID, POI_SEITE "
                + "                 from INFOCABLE.POI~ where poiId=POI_ID and bitand(nvl(IS_ZUORD,0), status) = 0) loop"
                + "       insert into TMP_OPR_ROUTING_EDGE(KTI_ID_IN, POI_ID_IN, SWG_ID, POI_ID_OUT, KTI_ID_OUT)"
                + "      select xKTI_ID, xPOI_ID, xSWG_ID, poiId, p1.KTI_ID from DUAL"
                + "      where exists"
                + "         (select POI_ID"
                + "         from (select * from INFOCABLE.POI~"
                + "                where p1.KTI_ID=KTI_ID and bitand(nvl(IS_ZUORD,0), status)=0),"
                + "              (select * from INFOCABLE.POI_POI~ where p1.KTI_ID=KTI_ID)"
                + "          where (poiId, POI_ID) in ((POI_ID_1, POI_ID_2), (POI_ID_2, POI_ID_1)) and rownum < 2);"
                + "    end loop;"
                + "  END insertTmpRoutingEdge;"
                + "begin "
                + "  delete TMP_OPR_ROUTING_EDGE;"
                + "  for x in (select KTI_ID, POI_ID, SWG_ID from TMP_OPR_ROUTING) loop "
                + "    select PPV_ID BULK COLLECT into ppvIds from INFOCABLE.SWG_PPV~ "
                + "    where x.SWG_ID=SWG_ID;"
                + "    poiIds := p_type.typNumList();"
                + "    for v in ppvIds.first..ppvIds.last loop "
                + "      select POI_ID_1, POI_ID_2 into poiRec from INFOCABLE.PPV~ where ppvIds(v)=PPV_ID;"
                + "      if poiRec.POI_ID_1 != x.POI_ID then "
                + "        i := 1;"
                + "        while i <= poiIds.COUNT loop "
                + "          exit when poiRec.POI_ID_1 = poiIds(i);"
                + "          i := i + 1;"
                + "        end loop;"
                + "        if i > poiIds.COUNT then"
                + "          poiIds.extend;"
                + "          poiIds(i) := poiRec.POI_ID_1;"
                + "        end if;"
                + "      end if;"
                + "      if poiRec.POI_ID_2 != x.POI_ID then "
                + "        i := 1;"
                + "        while i <= poiIds.COUNT loop "
                + "          exit when poiRec.POI_ID_2 = poiIds(i);"
                + "          i := i + 1;"
                + "        end loop;"
                + "        if i > poiIds.COUNT then "
                + "          poiIds.extend;"
                + "          poiIds(i) := poiRec.POI_ID_2;"
                + "        end if;"
                + "      end if;"
                + "    end loop;"
                + "    i := 1;"
                + "    while i <= poiIds.COUNT loop "
                + "      insertTmpRoutingEdge(x.KTI_ID, x.POI_ID, x.SWG_ID, poiIds(i));"
                + "      i := i + 1;"
                + "    end loop;"
                + "  end loop;"
                + "end;";
        // Only the status mask is substituted here, the same lock bits that initTmpRouting uses.
        sql = String.format(
                sql,
                (BaseStatus.LOCK_CHECKED_OUT.getIsId()
                | BaseStatus.LOCK_CONNECTION.getIsId()));
        try (Statement s = db.createStatement();) {
            s.execute(db.prepareSql(sql));
        }
    }

    /**
     * Turns TMP_OPR_ROUTING_EDGE rows into edges leaving vertexIn. A row is kept only when its
     * signal path is not complete, its in side's root instance is vertexIn's node and its out
     * side's root is a different instance. Both ports must also pass the port-type filter. Rows
     * reaching the same out root share one edge, and each row adds its PPV chain to that edge.
     * Edges that end up with no chains are removed at the end.
     */
    private <E extends SPEdge> Collection<E> selectSPEdges(SPGraph graph, SPVertex vertexIn) throws SQLException {
        Collection<E> edges = new ArrayList<>(2);
        // Both caches live only for this call; as WeakHashMaps they may lose entries, which the
        // helpers then recompute.
        final Map<Instance, Instance> rootInstanceMap = new WeakHashMap<>(2);
        final Map<Long, Boolean> signalPathMap = new WeakHashMap<>(2);

        // Read once so every row in this call uses the same patch setting.
        final boolean skipPatches = skipPatchesSupplier.get();

        final IfcaDatabase db = getDatabase();
        final InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
        final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
        final String sql = "select * from TMP_OPR_ROUTING_EDGE";
        final String key = getClass().getSimpleName() + ".selectSPEdges";
        // The prepared statement is cached by key and shared, so execution and reading the result
        // are done under its lock.
        final PreparedStatement ps = db.getPreparedStatement(key, sql);
        synchronized (ps) {
            try (ResultSet rs = ps.executeQuery();) {
                while (rs.next()) {
                    // create a new SignalPathEdge and set SignalPathVertex
                    final long ktiIdIn = rs.getLong("KTI_ID_IN");
                    final long poiIdIn = rs.getLong("POI_ID_IN");
                    final long swgId = rs.getLong("SWG_ID");

                    final long poiIdOut = rs.getLong("POI_ID_OUT");
                    final long ktiIdOut = rs.getLong("KTI_ID_OUT");

                    // Every row of a signal path judged complete is skipped; the verdict is
                    // computed once per SWG_ID in this call.
                    if (isSignalPathComplete(signalPathMap, swgId)) {
                        continue;
                    }

                    final Instance instanceOut = instanceMethods.getInstanceById(ktiIdOut);
                    Instance rootOut = getRootInstance(rootInstanceMap, instanceOut);

                    // An out side inside vertexIn's own hierarchy would be a loop back to the same
                    // vertex.
                    if (Objects.equals(rootOut, vertexIn.getNode())) {
                        continue;
                    }

                    final Instance instanceIn = instanceMethods.getInstanceById(ktiIdIn);
                    Instance rootIn = getRootInstance(rootInstanceMap, instanceIn);
                    // Only rows whose in side lies within vertexIn's hierarchy describe edges
                    // leaving this vertex.
                    if (!Objects.equals(rootIn, vertexIn.getNode())) {
                        continue;
                    }

                    final PortInstance portInstanceIn = portInstanceMethods.getPortInstance(poiIdIn);
                    if (!isPortInstancePortTypeMatching.apply(portInstanceIn, vertexIn.getPortTypes())) {
                        continue;
                    }

                    final PortInstance portInstanceOut = portInstanceMethods.getPortInstance(poiIdOut);
                    if (!isPortInstancePortTypeMatching.apply(portInstanceOut, vertexIn.getPortTypes())) {
                        continue;
                    }

                    // Looks for an edge already built in this call towards the same out root, so
                    // several rows to one root collect into a single edge.
                    E edge = edges.stream()
                            .filter((e) -> {
                                return e.getVertex(VertexGraph.Position.last).getNode().getId() == rootOut.getId();
                            })
                            .findFirst().orElse(null);
                    SPVertex vertexOut;
                    if (Objects.isNull(edge)) {
                        // An existing graph vertex for rootOut is reused; otherwise a new vertex
                        // for it is made at the origin point.
                        Collection<SPVertex> graphNodes = graph.getNodes();
                        vertexOut = graphNodes.stream()
                                .filter((node) -> {
                                    return Objects.equals(node.getNode(), rootOut);
                                })
                                .findFirst().orElseGet(() -> {
                                    SPVertex v = new SPVertex(new Point3d());
                                    v.setNode(rootOut);
                                    return v;
                                });
                        // An edge that the graph already holds from rootOut towards this vertex
                        // covers the same connection from the other side, so the row is dropped.
                        edge = (E) graph.getEdge(vertexOut, vertexIn);
                        if (Objects.nonNull(edge)
                                && edge.getVertex(VertexGraph.Position.last).getNode().getId()
                                == vertexIn.getNode().getId()) {
                            // edge already exists in the opposite direction
                            continue;
                        } else {
                            // The new edge takes its lock flag from the graph for this vertex/root
                            // pair.
                            boolean locked = graph.isLockedEdge(vertexIn, rootOut);
                            edge = (E) new SPEdge(vertexIn, vertexOut, locked);
                            edges.add(edge);
                        }
                    } else {
                        vertexOut = edge.getVertex(VertexGraph.Position.last);
                    }

                    // A vertex without port types inherits vertexIn's, so that when it is expanded
                    // as vertexIn itself the same port-type filter applies.
                    if (vertexOut.getPortTypes().isEmpty()) {
                        vertexOut.getPortTypes().addAll(vertexIn.getPortTypes());
                    }

                    // Both ports are remembered on their vertices even if addPpvsToEdge later
                    // rejects the chain.
                    keepPortInstance(vertexIn, portInstanceIn);
                    keepPortInstance(vertexOut, portInstanceOut);
                    // The chain links the two ports, possibly through transit ports; an empty
                    // result means no path was found.
                    final Collection<Ppv> ppvs = getPpvsFromPortInstances(
                            portInstanceIn, portInstanceOut);

                    addPpvsToEdge(ppvs, edge, skipPatches);
                }
            }
        }
        // Edges that received no chain, for example because every chain was longer than one with
        // skipPatches set, are dropped.
        edges = stripEmptyEdges(edges);

        return edges;
    }

    private <E extends SPEdge> void addPpvsToEdge(Collection<Ppv> ppvs, E edge, boolean skipPatches) {
        // With || binding looser than &&, the test reads: empty, or (more than one PPV and
        // skipPatches). Example: a 3-PPV chain is dropped when skipPatches is true and kept when
        // false; a single-PPV chain is always kept.
        if (ppvs.isEmpty() || ppvs.size() > 1 && skipPatches) {
            return;
        }
        // The whole chain is added as one entry, not flattened into single PPVs.
        edge.getPpvList().add(ppvs);
    }

    /**
     * Memoized lookup of an instance's root through InstanceHierarchyMethods; the map spares
     * repeated hierarchy queries for instances seen in earlier rows.
     */
    private Instance getRootInstance(final Map<Instance, Instance> rootInstanceMap, final Instance instance) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final InstanceHierarchyMethods instanceHierarchyMethods
                = InstanceHierarchyMethods.getInstance(db);

        Instance root = rootInstanceMap.get(instance);
        // A null root is not remembered as such, so it is looked up again on the next occurrence.
        if (Objects.isNull(root)) {
            root = instanceHierarchyMethods.getRootInstance(instance);
            rootInstanceMap.put(instance, root);
        }

        return root;
    }

    private <E extends SPEdge> Collection<E> stripEmptyEdges(Collection<E> edges) {
        // Builds a new list and leaves the input collection unchanged.
        return edges.stream()
                .filter((e) -> {
                    return !e.getPpvList().isEmpty();
                })
                .collect(Collectors.toList());
    }

    private void keepPortInstance(SPVertex vertex, PortInstance portInstance) {
        // Duplicates are avoided by equals, since many rows can carry the same port.
        if (!vertex.getPortInstances().contains(portInstance)) {
            vertex.getPortInstances().add(portInstance);
        }
    }

    /**
     * Collect the Ppvs to the instance's PortInstances and the PortInstance of
     * the connected instance.
     *
     * @param portInstanceStart PortInstance
     * @param portInstanceEnd PortInstance
     * @return Collection&lt;Ppv&gt; Ppvs to the instance's PortInstances and
     * the PortInstance of the connected instance.
     * @throws SQLException
     * @see de.daldavik.infocable.model.instance.port.PortInstance
     */
    private Collection<Ppv> getPpvsFromPortInstances(PortInstance portInstanceStart, PortInstance portInstanceEnd)
            throws SQLException {
        // Mutually recursive with getPpvFromEndPortInstance. From each PPV at the start port it
        // follows the PPV's other end, and every successful branch is merged into one collection.
        // Trace: A-ppv1-B, B transits to C, C-ppv2-D with D as end gives [ppv2, ppv1], the chain
        // listed from the end backwards. Recursion ends only if following transit ports never
        // leads back to a port already on the current branch.
        Collection<Ppv> ppvs = new ArrayList<>(2);
        final PpvMethods ppvMethods
                = PpvMethods.getInstance(getDatabase());
        Collection<Ppv> startPpvs = ppvMethods.getPpvsFromPortInstance(portInstanceStart);
        for (Ppv ppv : startPpvs) {
            // A PPV may hold the start port as either end, so the opposite end is taken as the
            // next port.
            if (Objects.equals(ppv.getPortInstance1(), portInstanceStart)) {
                ppvs.addAll(getPpvFromEndPortInstance(ppv, ppv.getPortInstance2(), portInstanceEnd));
                continue;
            }
            ppvs.addAll(getPpvFromEndPortInstance(ppv, ppv.getPortInstance1(), portInstanceEnd));
        }
        return ppvs;
    }

    private Collection<Ppv> getPpvFromEndPortInstance(
            Ppv ppv,
            PortInstance portInstance,
            PortInstance portInstanceEnd) throws SQLException {
        // Reaching the end port closes the chain with this single PPV.
        if (Objects.equals(portInstance, portInstanceEnd)) {
            return Collections.singletonList(ppv);
        }
        Collection<Ppv> ppvs = new ArrayList<>(2);
        final TransitPortMethods transitPortMethods
                = TransitPortMethods.getInstance(getDatabase());
        // Each transit port of the intermediate port starts a new search towards the end port.
        final Collection<PortInstance> transitPorts = transitPortMethods.getTransitPorts(portInstance);
        for (PortInstance tansitPort : transitPorts) {
            ppvs.addAll(getPpvsFromPortInstances(tansitPort, portInstanceEnd));
        }
        // The PPV is appended only if some branch reached the end, so dead ends contribute
        // nothing.
        if (!ppvs.isEmpty()) {
            ppvs.add(ppv);
        }
        return ppvs;
    }

    /**
     * Decides whether a signal path counts as complete and caches the verdict per SWG_ID. The
     * query returns the type label of every instance at the ends of the path's PPVs whose type id
     * is listed in AKKOMP, ENDGERAET or DOSE. Ordering by KTTYP puts all AKKOMP rows first, since
     * it sorts before DOSE and ENDGERAET. Example: rows AKKOMP, DOSE give true; DOSE, ENDGERAET
     * alone give false, as does AKKOMP alone.
     */
    private boolean isSignalPathComplete(Map<Long, Boolean> signalPathMap, long swg_id) throws SQLException {
        Boolean isComplete = signalPathMap.get(swg_id);
        if (Objects.nonNull(isComplete)) {
            return isComplete;
        }

        isComplete = false;
        final IfcaDatabase db = getDatabase();
        final String sql
                = "select KTTYP "
                + " from (select KT_ID, 'AKKOMP' KTTYP from AKKOMP "
                + "       union all "
                + "       select KT_ID, 'ENDGERAET' KTTYP from ENDGERAET "
                + "      union all "
                + "      select KT_ID, 'DOSE' KTTYP from DOSE) k,"
                + "INFOCABLE.KTI~ i,"
                + "INFOCABLE.POI~ p,"
                + "INFOCABLE.PPV~ v,"
                + "INFOCABLE.SWG_PPV~ sp"
                + " where sp.SWG_ID=? and v.PPV_ID=sp.PPV_ID "
                + " and p.POI_ID in (v.POI_ID_1,v.POI_ID_2) "
                + " and i.KTI_ID=p.KTI_ID and i.KT_ID=k.KT_ID "
                + " order by KTTYP";
        final String key = getClass().getSimpleName() + ".isSignalPathComplete";
        // Unlike the query in selectSPEdges, this text goes through prepareSql before being cached
        // under its key.
        final PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        synchronized (ps) {
            // The primitive id is autoboxed to a Long for setObject.
            ps.setObject(1, swg_id);
            try (ResultSet rs = ps.executeQuery();) {
                boolean isAkkomp = false;
                // Reading stops at the first row that makes the path complete.
                while (!isComplete && rs.next()) {
                    if (rs.getString(1).equals("AKKOMP")) {
                        // remember the Akkomp; a following end device or socket completes the path
                        isAkkomp = true;
                        continue;
                    }
                    if (isAkkomp) {
                        isComplete = true;
                    }
                }
            }
        }
        // False verdicts are cached too, so each SWG_ID is queried at most once while its map
        // entry survives.
        signalPathMap.put(swg_id, isComplete);
        return isComplete;
    }

}
