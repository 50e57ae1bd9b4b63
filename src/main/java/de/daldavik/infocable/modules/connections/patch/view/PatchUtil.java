/*
 * Builds and runs SQL for choosing patch cables. getKKListQuery assembles a catalog query from
 * PatchCableOptions, filtered by port type, partner sex, protocol, connection type and length, and
 * makeKKList runs it to fill a list of CatalogObjectPk entries and pick a default. checkKonfKabel
 * and checkKK1N_Existing query the port instances of one cable instance side by side and store the
 * matching ones in the KKabel's per-side lists. fetchResults and a shared two-element location
 * array keep the two sides on different locations. The remaining methods compute the largest
 * distance between two point groups, and clear, size and scroll the Swing patch tables.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCableOptions;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.FreePort;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PortTypePK;

import java.awt.Component;
import java.awt.FontMetrics;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.vecmath.Point3d;

public class PatchUtil {

  public static final int PORT_PIXELMIN = 4;
  /**
   * Head of the cable catalog query. It opens two nested subselects, and the string ends inside
   * the innermost FROM on PORT p2. Port-type and protocol filters can therefore be appended as
   * that subselect's WHERE before SEL_KK_ADD_PR1_GROUP closes it. nvl makes a missing KT_VERWENDEN
   * read as 'j', which makeKKList treats as usable.
   */
  private static final String SEL_KK_SEL1 = "select distinct k.KT_ID, k.PO_LAGE, KT_KURZBEZ, kk.KK_LAE_M, kk.KK_LAEVAR,"
          + "nvl(KT_VERWENDEN, 'j') KT_VERWENDEN, POANZ2"
          + " from"
          + " (select p1.KT_ID , p1.PO_LAGE, p1.POANZ, count(p2.PO_ID) POANZ2"
          + " from (select KT_ID,PO_LAGE,count(p2.PO_ID) POANZ from PORT p2";
  /**
   * WHERE, AND and OR variants of the same port-type subquery. Each leaves its "in (" open so that
   * addPtQuery can append sex and type conditions and then close it with ")".
   */
  private static final String SEL_KK_ADD_PT_WHERE = "where p2.PO_ID in (select pt.PO_ID from PO_PT pt,PORTTYP t where pt.PT_ID=t.PT_ID";
  /**
   * The %s slot takes either "" or "(", the latter opening a group of OR-joined subqueries on side
   * 1 when port types are united.
   */
  private static final String SEL_KK_ADD_PT_AND = "and %sp2.PO_ID in (select pt.PO_ID from PO_PT pt,PORTTYP t where pt.PT_ID=t.PT_ID";
  private static final String SEL_KK_ADD_PT_OR = "or p2.PO_ID in (select pt.PO_ID from PO_PT pt,PORTTYP t where pt.PT_ID=t.PT_ID";
  /**
   * %1$c needs a char argument; callers pass the symbol of the partner sex.
   */
  private static final String SEL_KK_ADD_PT_SEX = "and t.PT_SEX='%1$c'";
  private static final String SEL_KK_ADD_PT_TYP = "and t.PT_TYP='%s'";
  /**
   * Both protocol variants open two parentheses, "in (select ... in (", which addPrQuery closes
   * with "))" after the id list.
   */
  private static final String SEL_KK_ADD_PR_AND = "and p2.PO_ID in (select PO_ID from PO_PR where PR_ID in (";
  private static final String SEL_KK_ADD_PR_WHERE = "where p2.PO_ID in (select PO_ID from PO_PR where PR_ID in (";

  /**
   * Closes the side-0 subquery p1, grouped per catalog entry and position, and joins PORT p2 again
   * on the other position. The outer count(p2.PO_ID) thus counts ports reachable on the opposite
   * side, and side-1 filters appended after this string apply to p2.
   */
  private static final String SEL_KK_ADD_PR1_GROUP = "group by KT_ID,PO_LAGE) p1, PORT p2 where p2.KT_ID=p1.KT_ID"
          + " and p1.PO_LAGE!=p2.PO_LAGE";//muss von beiden Seiten erreichbar sein
  /**
   * Opens a (KT_ID, PO_LAGE) list for T1N; getKKListQuery fills it with SEL_KK_ADD_1N_KTSUB
   * subqueries joined by intersect and closes it with ")".
   */
  private static final String SEL_KK_ADD_1N_KT = "and (p2.KT_ID,p2.PO_LAGE) in (";
  private static final String SEL_KK_ADD_1N_KTSUB = "select p2.KT_ID,PO_LAGE from PORT p2,PO_PT pt,PORTTYP t where p2.PO_ID=pt.PO_ID and pt.PT_ID=t.PT_ID";
  /**
   * Keeps only positions with at least %1$d ports of the filtered type, so intersecting one such
   * subquery per distinct type demands all required types together.
   */
  private static final String SEL_KK_ADD_PR_1N_GROUP = "group by p2.KT_ID,PO_LAGE having count(t.PT_TYP)>=%1$d";

  /**
   * Kabel darf nur Ports E oder 2 Ports V haben<br>
   * POANZ=1 abfragen!
   */
  private static final String SEL_KK_ADD_KT_11 = "group by p1.KT_ID, p1.PO_LAGE, p1.POANZ"
          + ") k, KKABEL kk, KATALOGOBJEKT ko where ko.KT_ID=k.KT_ID";
  /**
   * Kabel darf nur Ports E oder gleich viele V/H erreichbar haben<br> POANZ=1 abfragen!
   */
  private static final String SEL_KK_ADD_KT_1N = "group by p1.KT_ID, p1.PO_LAGE, p1.POANZ having count(p2.po_id)>=%1$d"
          + ") k, KKABEL kk, KATALOGOBJEKT ko where ko.KT_ID=k.KT_ID";
  /**
   * Kabel darf nur Ports E oder gleich viele V/H erreichbar haben<br> POANZ=1 abfragen!
   */
  private static final String SEL_KK_ADD_KT_NN = "and (select count(PO_ID) from PORT p where p.KT_ID=p1.KT_ID and PO_LAGE='v')>=%1$d"
          + " and (select count(PO_ID) from PORT p where p.KT_ID=p1.KT_ID and PO_LAGE='h')>=%2$d"
          + " group by p1.KT_ID, p1.PO_LAGE, p1.POANZ) k, KKABEL kk, KATALOGOBJEKT ko where ko.KT_ID=k.KT_ID";
  /**
   * Plain inner join, so catalog objects without a KKABEL row drop out.
   */
  private static final String SEL_KK_ADD_KO_KK = "and ko.KT_ID=kk.KT_ID";//kein (+)
  /**
   * Variable-length cables always pass; fixed-length cables pass only if KK_LAE_M reaches the
   * required length, which is passed already formatted as a string.
   */
  private static final String SEL_KK_ADD_LENGTH = "and (upper(kk.KK_LAEVAR) != 'N' or kk.KK_LAE_M >= %1$s)";
  /**
   * Cables with fewer reachable opposite ports come first, then the short name in EBCDIC
   * collation. makeKKList relies on this order to pick its first match as the default.
   */
  private static final String SEL_KK_ADD_ORDERBY = "order by POANZ2, NLSSORT(KT_KURZBEZ, 'NLS_SORT=EBCDIC'), PO_LAGE desc";

  /**
   * 1.Abfrage aller Ports vorhandener Instanzen anlegen <br> 2.Abfrage bereits
   * vorhandene Ports (PPV_KTI) ausschliessen <br> 3.sortieren nach POI_NAME
   */
  private static final String SEL_KK_POI_EXISTING = "select p.POI_ID, p.POI_NAME from INFOCABLE.POI~ p,PO_PT pt";
  /**
   * Correlated subquery used after "exists" or "not exists" in checkKK1N_Existing. It matches when
   * port instance p is either end of a PPV_KTI row belonging to the same cable instance.
   */
  private static final String SEL_KK_ADD_LAGE_1N_EX = "(select * from INFOCABLE.PPV_KTI~ pk, INFOCABLE.POI~ p2 where pk.KTI_ID=p.KTI_ID"
          + " and pk.KTI_ID=p2.KTI_ID and p.POI_ID in (pk.POI_ID_1,pk.POI_ID_2))";
  private static final String SEL_KK_ORDERBY_POI_NAME = "order by p.POI_NAME";

  /**
   * 1.Abfrage aller Ports vorhandener Instanzen anlegen <br> 2.Abfrage bereits
   * vorhandene Ports ausschliessen <br> 3.Portlage sortieren <br> 4.sortieren
   * nach POI_NAME
   */
  private static final String SEL_KK_POI_CHK = "select p.POI_ID,upper(p.POI_LAGE) POI_LAGE,p.POI_NAME from INFOCABLE.POI~ p,PO_PR pr";
  private static final String SEL_KK_POI_CHK_ADD_PT_TAB = ",PO_PT pt,PORTTYP t";
  /**
   * The two %d slots take the cable instance id and one protocol id; port instances already named
   * in a PPV_KTI row are excluded.
   */
  private static final String SEL_KK_POI_CHK_ADD_WHERE = "where p.KTI_ID=%d"
          + " and not exists (select * from INFOCABLE.PPV_KTI~ pk, INFOCABLE.POI~ p2"
          + " where pk.KTI_ID=p.KTI_ID and pk.KTI_ID=p2.KTI_ID"
          + " and p.POI_ID in (pk.POI_ID_1,pk.POI_ID_2))"
          + " and p.PO_ID=pr.PO_ID and pr.PR_ID=%d";
  private static final String SEL_KK_POI_CHK_ADD_PT_AND = "and p.PO_ID=pt.PO_ID and pt.PT_ID=t.PT_ID";
  /**
   * distinct is needed because the optional PO_PT join can return one port instance several times.
   */
  private static final String SEL_KK_POI_CHK_NO_PR = "select distinct p.POI_ID,upper(p.POI_LAGE) POI_LAGE,p.POI_NAME from INFOCABLE.POI~ p";
  private static final String SEL_KK_POI_CHK_ADD_WHERE_NO_PR = "where p.KTI_ID=%1$d"
          + " and not exists (select * from INFOCABLE.PPV_KTI~ pk"
          + " where pk.KTI_ID=p.KTI_ID"
          + " and p.POI_ID in (pk.POI_ID_1,pk.POI_ID_2))";

  /**
   * Appends the port-type conditions of one side to query. Entries equal to an earlier list entry
   * are skipped, and each remaining entry adds one closed subquery. Side 0 must start the inner
   * WHERE, while side 1 follows the WHERE already in SEL_KK_ADD_PR1_GROUP and so always starts
   * with AND. Example: side 0, united, types A and B gives "where (p2.PO_ID in (... A) or p2.PO_ID
   * in (... B))".
   */
  private static void addPtQuery(StringBuffer query, final int seite, final List<PortType> ptSelected,
          final PatchCableOptions patchCableOptions) {
    boolean newPt;
    PortType pt;
    for (int i = 0; i < ptSelected.size(); i++) {
      pt = ptSelected.get(i);
      newPt = true;
      // Linear scan of the earlier entries; index 0 is never a duplicate, so the opening WHERE or
      // AND is always emitted.
      for (int j = 0; newPt && j < i; j++) {
        if (pt.equals(ptSelected.get(j))) {
          newPt = false;
        }
      }
      if (newPt) {
        if (seite == 0) {
          if (i == 0) {
            // With united port types the regex inserts "(" after the leading "where ", and the
            // closing ")" is added after the loop.
            query.append(" ").append(patchCableOptions.isUnionPortTypes()
                    ? SEL_KK_ADD_PT_WHERE.replaceFirst("^where ", "where (") : SEL_KK_ADD_PT_WHERE);
          } else {
            if (patchCableOptions.isUnionPortTypes()) {
              query.append(" ").append(SEL_KK_ADD_PT_OR);
            } else {
              query.append(" ").append(String.format(SEL_KK_ADD_PT_AND, ""));
            }
          }
        } else {
          String inAdd = "";
          if (patchCableOptions.isUnionPortTypes()) {
            inAdd = "(";
          }
          if (i == 0) {
            query.append(" ").append(String.format(SEL_KK_ADD_PT_AND, inAdd));
          } else {
            if (patchCableOptions.isUnionPortTypes()) {
              query.append(" ").append(SEL_KK_ADD_PT_OR);
            } else {
              query.append(" ").append(String.format(SEL_KK_ADD_PT_AND, ""));
            }
          }
        }
        // The cable port must carry the partner of the selected sex, as returned by
        // Sex.getSexPartner, not the same sex.
        if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.SEX)) {
          query.append(" ").append(String.format(SEL_KK_ADD_PT_SEX, Sex.getSexPartner(pt.getSex()).getSymbol()));
        }
        if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.PT)) {
          // Single quotes are doubled so a type name containing an apostrophe stays inside the SQL
          // literal.
          query.append(" ").append(String.format(SEL_KK_ADD_PT_TYP, pt.getName().replaceAll("'", "''")));
        }
        // Closes the "in (" opened by the WHERE, AND or OR prefix above.
        query.append(")");
      }
    } //for i
    // Closes the parenthesis opened for the united chain on either side.
    if (patchCableOptions.isUnionPortTypes()) {
      query.append(")");
    }
  }

  /**
   * Appends a protocol-id filter, or nothing for an empty list. AND is chosen when a WHERE already
   * precedes: on side 1, or when the plausi passed in carries the port-type or sex flags.
   * getKKListQuery passes 0 for side 0 when its type list is empty, which forces WHERE. Example:
   * ids 3 and 7 yield "... where PR_ID in (3,7))".
   */
  private static void addPrQuery(StringBuffer query, final List<Protocol> prList, final int seite, final int plausi) {
    if (prList.size() > 0) {
      if (seite == 1 || PlausiMask.test(plausi, PlausiMask.SEX, PlausiMask.PT)) {
        query.append(" ").append(SEL_KK_ADD_PR_AND);
      } else {
        query.append(" ").append(SEL_KK_ADD_PR_WHERE);
      }
      for (int i = 0; i < prList.size(); i++) {
        final long prId = prList.get(i).getId();
        if (i > 0) {
          query.append(",");
        }
        query.append(prId);
      }
      query.append("))");
    }
  }

  /**
   * Filter1: PT_SEX m-w<br> Filter2: PT_TYP<br> nur Kabel mit gleich viel
   * Interface-Ports and length hinzu
   *
   * @param prList
   * @param patchCableOptions
   * @return
   */
  private static String getKKListQuery(final List<Protocol>[] prList, final PatchCableOptions patchCableOptions) {
    // Assembly order matters: side-0 type and protocol filters, the p1 group close, side-1
    // filters, the connection-type count check, the KKABEL join, the length filter and the order.
    // Each fragment assumes the clause state left by the one before.
    StringBuffer query = new StringBuffer(SEL_KK_SEL1);
    //seite=0
    if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.PT, PlausiMask.SEX)
            && !patchCableOptions.getPtList(0).isEmpty()) {
      addPtQuery(query, 0, patchCableOptions.getPtList(0), patchCableOptions);
    }
    if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.PR)) {
      // A plausi of 0 tells addPrQuery that no side-0 WHERE exists yet.
      addPrQuery(query, prList[0], 0, patchCableOptions.getPtList(0).isEmpty() ? 0 : patchCableOptions.getPlausi());
    }
    //Ansch1 <> Ansch2
    query.append(" ").append(SEL_KK_ADD_PR1_GROUP);
    //seite=1
    if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.PT, PlausiMask.SEX)
            && !patchCableOptions.getPtList(1).isEmpty()) {
      // For T1N the side-1 types are checked as counted requirements per position instead of one
      // subquery per type.
      if (patchCableOptions.getConnType().equals(ConnType.T1N)) {
        query.append(" ").append(SEL_KK_ADD_1N_KT);
        int i, j;
        PortTypePK pt, pti;
        PortTypePK ptj;
        boolean found;
        // Counts how often each sex/name pair occurs among the first getPort2Anz entries. The
        // first occurrence holds the count and repeats get 0. Example: [RJ45 m, RJ45 m, LC f] with
        // port2Anz 3 gives counts 2, 0, 1. The side-1 list must hold at least port2Anz entries.
        final List<PortTypePK> ptSelected = new ArrayList(2);
        patchCableOptions.getPtList(1).stream().forEach(p -> ptSelected.add(new PortTypePK(p)));
        if (patchCableOptions.getPort2Anz() > 0) {
          ptSelected.get(0).setAnz(1);
          for (i = 1; i < patchCableOptions.getPort2Anz(); i++) {
            found = false;
            pti = ptSelected.get(i);
            for (j = 0; j < i; j++) {
              ptj = ptSelected.get(j);
              if (pti.getSex().equals(ptj.getSex()) && pti.getName().equals(ptj.getName())) {
                found = true;
                ptj.setAnz(ptj.getAnz() + 1);
                pti.setAnz(0);
                break;
              }
            }
            if (!found) {
              pti.setAnz(1);
            }
          }
        }
        j = 0;
        // Emits one subquery per counted type and joins them with intersect. The example above
        // gives a subquery with "having count>=2" intersect one with "having count>=1".
        for (i = 0; i < patchCableOptions.getPort2Anz(); i++) {
          pt = ptSelected.get(i);
          if (pt.getAnz() > 0) {
            if (j > 0) {
              query.append(" intersect");
            }
            query.append(" ").append(PatchUtil.SEL_KK_ADD_1N_KTSUB);
            if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.SEX)) {
              query.append(" ").append(String.format(SEL_KK_ADD_PT_SEX, Sex.getSexPartner(pt.getSex()).getSymbol()));
            }
            if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.PT)) {
              query.append(" ").append(String.format(SEL_KK_ADD_PT_TYP, pt.getName().replaceAll("'", "''")));
            }
            query.append(" ").append(String.format(SEL_KK_ADD_PR_1N_GROUP, pt.getAnz()));
            j++;
          }
        }

        // Closes the list opened by SEL_KK_ADD_1N_KT.
        query.append(")");
      } else {
        addPtQuery(query, 1, patchCableOptions.getPtList(1), patchCableOptions);
      }
    }
    if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.PR)) {
      addPrQuery(query, prList[1], 1, patchCableOptions.getPlausi());
    }

    //Kabel darf nur Ports E oder 2 Ports V haben
    switch (patchCableOptions.getConnType()) {
      case T11:
        query.append(" ").append(SEL_KK_ADD_KT_11);
        break;
      case T1N:
        query.append(" ").append(String.format(SEL_KK_ADD_KT_1N, (patchCableOptions.getPort2Anz() == 1) ? 2 : patchCableOptions.getPort2Anz()));
        break;
      case TNN:
        final int port2Anz = (patchCableOptions.getPort2Anz() == 1) ? 2 : patchCableOptions.getPort2Anz();
        query.append(" ").append(String.format(SEL_KK_ADD_KT_NN, port2Anz, port2Anz));
        break;
      default:
        break;
    }
    query.append(" ").append(SEL_KK_ADD_KO_KK);
    if (PlausiMask.test(patchCableOptions.getPlausi(), PlausiMask.LAENGE)) {
      // The required length is the POI distance plus the allowance divided by 1000, converted to
      // text by string concatenation. Example: distance 2.5 and allowance 300 give "2.8".
      query.append(" ").append(String.format(SEL_KK_ADD_LENGTH, "" + (patchCableOptions.getPoiDistance() + (patchCableOptions.getAllowance() / 1000d))));
    }
    if (patchCableOptions.getConnType().equals(ConnType.T1N)) {
      // For T1N only rows whose own position holds exactly one port are kept, making that position
      // the single side.
      query.append(" ").append("and POANZ=1");
    }
    //ORDER BY hinzufuegen
    query.append(" ").append(SEL_KK_ADD_ORDERBY);
    return query.toString();
  }

  /**
   * erzeuge eine Liste von Kabeln, die moeglichst ihre Portlage beibehaelt
   *
   * @param prList:
   * @param list:
   * @param lastProduct:
   * @param patchCableOptions
   * @return
   * @throws java.lang.InterruptedException
   */
  public static CatalogObjectPk makeKKList(final List<Protocol>[] prList, final List<CatalogObjectPk> list,
          final CatalogObjectPk lastProduct, final PatchCableOptions patchCableOptions) throws InterruptedException {
    // Runs the query from getKKListQuery and appends one CatalogObjectPk per usable cable to list.
    // It returns lastProduct if list contains it, otherwise the first product added in this call,
    // or null. SQL errors are logged, and the rows read so far remain in list.
    final IfcaDatabase database = patchCableOptions.getDatabase();
    final CatalogObjectMethods com = CatalogObjectMethods.getInstance(database);
    final PortMethods pom = PortMethods.getInstance(database);
    final String sql = getKKListQuery(prList, patchCableOptions);
    CatalogObjectPk product, selected = null;
    int index_kt_id, index_po_lage, index_kk_lae_m, index_kk_laevar, index_kt_verwenden;
    long kt_id, kt_id_save = 0;
    boolean bKkLaeVar, ktVerwenden;
    double kkLaeM;
    String kkLaeVar, poLage;
    CatalogObject co;

    try (final Statement s = database.createStatement(); ResultSet rs = s.executeQuery(database.prepareSql(sql))) {
      // The interrupt check runs once, after the query returns and before any row is read.
      ThreadUtil.checkCurrentThreadIsntInterrupted();
      if (rs != null) {
        index_kt_id = rs.findColumn("KT_ID");
        index_po_lage = rs.findColumn("PO_LAGE");
        index_kk_lae_m = rs.findColumn("KK_LAE_M");
        index_kk_laevar = rs.findColumn("KK_LAEVAR");
        index_kt_verwenden = rs.findColumn("KT_VERWENDEN");
        while (rs.next()) {
          kt_id = rs.getLong(index_kt_id);
          // A cable can appear in several rows, one per position. Only the first of consecutive
          // rows with the same KT_ID is used, so the order by PO_LAGE desc decides which position
          // is kept.
          if (kt_id != kt_id_save) {
            kt_id_save = kt_id;
            poLage = rs.getString(index_po_lage);
            kkLaeM = rs.getDouble(index_kk_lae_m);
            kkLaeVar = rs.getString(index_kk_laevar);
            // Only a first letter of 'n', in either case, marks a fixed-length cable; every other
            // value counts as variable.
            bKkLaeVar = kkLaeVar.toLowerCase().charAt(0) != 'n';
            ktVerwenden = rs.getString(index_kt_verwenden).toLowerCase().charAt(0) == 'j';
            if (ktVerwenden) {
              co = com.getCatalogObject(kt_id);
              // Ports are loaded into the catalog object first so that getPortCount below sees
              // them.
              pom.addPorts(co);
              if (patchCableOptions.getConnType().equals(ConnType.T11)) {
                // T11 accepts only cables with exactly two ports in total.
                ktVerwenden = co.getPortCount() == 2;//nur 2 Ports
              }
              if (ktVerwenden) {
                product = new CatalogObjectPk(co);
                product.setVariable(bKkLaeVar);
                product.setkKLaeM(kkLaeM);
                product.setPoLage(Location.getLocation(poLage.charAt(0)));
                list.add(product);
                if (selected == null) {
                  selected = product;
                }
              }
            }
          }
        }//while
      }
    } catch (SQLException ex) {
      Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
    }
    //Verwendeten Katalogeintrag waehlen
    if (list.contains(lastProduct)) {
      selected = lastProduct;
    }
    return selected;
  }

  /**
   * ergaenze Protokolle ausgehend vom Typ des Ports
   *
   * @param prList
   * @param poi
   * @return
   */
  public static List<Protocol> protokoll2List(final List<Protocol> prList, final PortInstance poi) {
    // Narrows the protocol selection to what the port supports. A null port returns prList
    // untouched. An empty prList yields a new list of all the port's protocols, so the caller must
    // use the return value. Otherwise unsupported entries are removed from prList itself, which is
    // then returned.
    final Port port = poi.getPort();
    List<Protocol> pr = prList;

    if (port != null) {
      if (prList.isEmpty()) {
        pr = new ArrayList<>(port.getProtocols());
      } else {
        // Iterating backwards keeps the indexes that are still to be visited valid after a remove.
        for (int i = prList.size() - 1; i >= 0; i--) {
          if (!port.getProtocols().contains(prList.get(i))) {
            prList.remove(i);
          }
        }
      }
    }
    return pr;
  }

  /**
   * setzt ein vorhandenes Kabel in die KK-Liste
   *
   * @param patchData
   * @param kkabel
   * @param db
   * @return
   */
  public static boolean checkKK1N_Existing(PatchData patchData, KKabel kkabel, final IfcaDatabase db) {
    // For every free port belonging to kkabel's cable, this queries that cable's port instances
    // per side and adds new ones to kkabel.getPois(seite). It fails if a side ends empty, if a
    // query throws, or if side 1 has fewer port instances than selected types. It returns true
    // when no free port matches the cable. Once false, the side loop is skipped for every later
    // free port, so the result stays false.
    boolean nimmEs;
    final PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
    // Set only when every bit of the PT value is present in the plausi mask.
    final boolean plausiPT_TYP = (patchData.getPlausi() & PlausiMask.PT.getValue()) == PlausiMask.PT.getValue();
    final boolean plausiPT_SEX = (patchData.getPlausi() & PlausiMask.SEX.getValue()) == PlausiMask.SEX.getValue();
    String sql;

    PortType pt;
    StringBuilder sb = null;
    char location;

    nimmEs = true;
    for (FreePort fp : patchData.getFreeKKP()) {
      if (kkabel.getId() == fp.getCable().getId()) {
        for (int seite = 0; nimmEs && seite < 2; seite++) {
          // Only the first selected type of each side is applied, so the selection list must not
          // be empty.
          pt = patchData.getPtListSelected(seite).get(0);
          sb = new StringBuilder(PatchUtil.SEL_KK_POI_EXISTING);
          if (plausiPT_SEX || plausiPT_TYP) {
            // PORTTYP is joined only when sex or type conditions will reference t.
            sb.append(",PORTTYP t");
          }
          sb.append(" where p.KTI_ID=").append(fp.getCable().getId()).append(" and p.PO_ID=pt.PO_ID");
          location = fp.getCablePoi().getLocation().getSymbol();
          // Side 0 takes ports on the other location than the free cable port that already occur
          // in a PPV_KTI row. Side 1 takes ports on the same location that do not occur there yet.
          if (seite == 0) {
            sb.append(String.format(" and p.POI_LAGE != '%c' and exists", location));
          } else {
            sb.append(String.format(" and p.POI_LAGE = '%c' and not exists", location));
          }
          sb.append(" ").append(PatchUtil.SEL_KK_ADD_LAGE_1N_EX);
          if (plausiPT_SEX || plausiPT_TYP) {
            sb.append(" and pt.PT_ID=t.PT_ID");
          }
          if (plausiPT_SEX) {
            sb.append(" ").append(String.format(SEL_KK_ADD_PT_SEX, Sex.getSexPartner(pt.getSex()).getSymbol()));
          }
          if (plausiPT_TYP) {
            sb.append(" ").append(String.format(SEL_KK_ADD_PT_TYP, pt.getName().replaceAll("'", "''")));
          }
          sb.append(" ").append(PatchUtil.SEL_KK_ORDERBY_POI_NAME);
          sql = sb.toString();

          try (final Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
              PortInstance poi;
              int index_poi_id = rs.findColumn("POI_ID");
              while (rs.next()) {
                poi = pim.getPortInstance(rs.getLong(index_poi_id));
                //nur hinzufuegen, wenn Port fuer weitere Verbindungen frei!
                //evtl. unsichtbare Port (1 aus vielen)
                if (!kkabel.getPois(seite).contains(poi)) {
                  kkabel.getPois(seite).add(poi);
                }
              }//while
              if (kkabel.getPois(seite).isEmpty()) {
                nimmEs = false;
              }
            }
          } catch (SQLException ex) {
            nimmEs = false;
            Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
          }

        } //for seite
        if (nimmEs) {
          nimmEs = kkabel.getPois(1).size() >= patchData.getPtListSelected(1).size();
        }
      }
    }
    return nimmEs;
  }

  /**
   * Je nach Verbindungsmodus sollten genug freie Kabelports vorhanden sein
   *
   * @param kkabel
   * @param port2Anz
   * @param db
   * @param patchData
   * @return
   */
  public static boolean checkKonfKabel(KKabel kkabel, int port2Anz, final PatchData patchData, final IfcaDatabase db) {
    // Checks whether the cable instance has enough free ports on both sides for the selection and
    // collects them into kkabel. Both lage entries start as 'E', which fetchResults treats as "not
    // yet fixed". The array is shared across all queries of this call, so once a side fixes its
    // location, later queries for it accept only that location.
    final boolean plausiPT_TYP = PlausiMask.test(patchData.getPlausi(), PlausiMask.PT);
    final boolean plausiPT_SEX = PlausiMask.test(patchData.getPlausi(), PlausiMask.SEX);
    final boolean plausiPR = PlausiMask.test(patchData.getPlausi(), PlausiMask.PR);
    boolean nimmEs, proceed;
    String sql;
    final char[] lage = new char[]{'E', 'E'};
    PortType pt;
    //Anzahl freier Ports ermitteln
    final long[] anz = getAnzFreePois(db, kkabel.getId());
    //pruefen, ob freie Ports vorhanden sind
    if (anz[0] == 0 || anz[1] == 0) {
      return false;
    } else if (anz[0] < port2Anz && anz[1] < port2Anz) {
      return false;
    }
    nimmEs = true;
    // The update clause runs after seite++, so nimmEs becomes whether the side just processed
    // holds any port instances. The loop stops early after an empty side 0, and after side 1
    // nimmEs reflects side 1.
    for (int seite = 0; nimmEs && seite < 2; seite++, nimmEs = !kkabel.getPois(seite - 1).isEmpty()) {
      // With no types selected the type loop is skipped. That side then passes only if kkabel
      // already held port instances for it.
      proceed = patchData.getPtListSelected(seite).isEmpty();
      //Port-Typ beruecksichtigen
      for (int i = 0; !proceed && nimmEs && i < patchData.getPtListSelected(seite).size(); i++) {
        pt = patchData.getPtListSelected(seite).get(i);
        // With protocol checking, each selected protocol gets its own query joined on PO_PR. The
        // first protocol that finds ports ends the search.
        if (plausiPR && !patchData.getPrListSelected(seite).isEmpty()) {
          proceed = false;
          for (int j = 0; !proceed && nimmEs && j < patchData.getPrListSelected(seite).size(); j++) {
            final long prId = patchData.getPrListSelected(seite).get(j).getId();
            final StringBuilder query = new StringBuilder(PatchUtil.SEL_KK_POI_CHK);
            if (plausiPT_TYP || plausiPT_SEX) {
              query.append(" ").append(PatchUtil.SEL_KK_POI_CHK_ADD_PT_TAB);
            }
            query.append(" ").append(String.format(PatchUtil.SEL_KK_POI_CHK_ADD_WHERE, kkabel.getId(), prId));
            if (plausiPT_TYP || plausiPT_SEX) {
              query.append(" ").append(PatchUtil.SEL_KK_POI_CHK_ADD_PT_AND);
            }
            if (plausiPT_SEX) {
              query.append(" ").append(String.format(SEL_KK_ADD_PT_SEX, Sex.getSexPartner(pt.getSex()).getSymbol()));
            }
            if (plausiPT_TYP) {
              query.append(" ").append(String.format(SEL_KK_ADD_PT_TYP, pt.getName().replaceAll("'", "''")));
            }
            query.append(" ").append(PatchUtil.SEL_KK_ORDERBY_POI_NAME);
            sql = query.toString();

            try (final Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
              if (rs != null) {
                proceed = fetchResults(db, rs, kkabel, lage, seite);
              }
            } catch (SQLException ex) {
              // A failed query stops both loops and marks the cable unusable.
              proceed = nimmEs = false;
              Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
          } //for j
        } else {
          final StringBuilder sb = new StringBuilder(PatchUtil.SEL_KK_POI_CHK_NO_PR);
          if (plausiPT_TYP || plausiPT_SEX) {
            sb.append(" ").append(PatchUtil.SEL_KK_POI_CHK_ADD_PT_TAB);
          }
          sb.append(" ").append(String.format(PatchUtil.SEL_KK_POI_CHK_ADD_WHERE_NO_PR, kkabel.getId()));
          if (plausiPT_TYP || plausiPT_SEX) {
            sb.append(" ").append(PatchUtil.SEL_KK_POI_CHK_ADD_PT_AND);
          }
          if (plausiPT_SEX) {
            sb.append(" ").append(String.format(SEL_KK_ADD_PT_SEX, Sex.getSexPartner(pt.getSex()).getSymbol()));
          }
          if (plausiPT_TYP) {
            sb.append(" ").append(String.format(SEL_KK_ADD_PT_TYP, pt.getName().replaceAll("'", "''")));
          }
          sb.append(" ").append(PatchUtil.SEL_KK_ORDERBY_POI_NAME);
          sql = sb.toString();

          try (final Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
              proceed = fetchResults(db, rs, kkabel, lage, seite);
            }
          } catch (SQLException ex) {
            proceed = nimmEs = false;
            Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }//for i
    }//for seite
    // T1N needs exactly one port on one side and more than one on the other; all other types need
    // equal counts. Example: 1 and 4 passes for T1N, 2 and 2 passes otherwise.
    if (nimmEs) {
      if (patchData.getConnType().equals(ConnType.T1N)) {
        nimmEs = (kkabel.getPois(0).size() == 1 && kkabel.getPois(1).size() > 1)
                || (kkabel.getPois(1).size() == 1 && kkabel.getPois(0).size() > 1);
      } else {
        nimmEs = kkabel.getPois(0).size() == kkabel.getPois(1).size();
      }
    }
    //wenn 1N-Verbindung ist die Einzelseite auf der "linken" Seite
    if (nimmEs && kkabel.getPois(1).size() == 1 && patchData.getConnType().equals(ConnType.T1N)) {
      // The single port is moved to side 0, so callers always find it on the left.
      kkabel.toggleSides();
    }
    return nimmEs;
  }

  /**
   * Reads rows ordered by POI_NAME and adds port instances to the given side. It returns true if
   * any row matched the side's location, even if all of them were already present. Example: with
   * lage {'E','E'} and side-0 rows at locations A, A, B, lage[0] becomes A, both A rows are taken
   * and B is skipped; on side 1, A rows are then rejected.
   */
  private static boolean fetchResults(final IfcaDatabase database, ResultSet rs, KKabel kkabel,
          final char[] lage, final int seite) throws SQLException {
    boolean portsFound = false;
    final PortInstanceMethods pim = PortInstanceMethods.getInstance(database);

    char plage;
    PortInstance poi;
    final int index_poi_id = rs.findColumn("POI_ID");
    final int index_poi_lage = rs.findColumn("POI_LAGE");
    while (rs.next()) {
      plage = rs.getString(index_poi_lage).charAt(0);
      //seitenabhaengig Lage nehmen
      if (lage[seite] == 'E' && plage != lage[1 - seite]) {
        lage[seite] = plage;
      }
      if (plage == lage[seite] && plage != lage[1 - seite]) {
        final long newPoiId = rs.getLong(index_poi_id);
        //pruefen, ob Port schon vergeben
        if (!kkabel.getPois(seite).stream().anyMatch((pi) -> (pi.getId() == newPoiId))) {
          poi = pim.getPortInstance(newPoiId);
          kkabel.getPois(seite).add(poi);
        }
        portsFound = true;
      }
    }//while
    return portsFound;
  }

  /**
   * ermittelt die Anzahl freier Ports je Seite
   *
   * @param database
   * @param ktiId
   * @return
   */
  private static long[] getAnzFreePois(final IfcaDatabase database, final long ktiId) {
    // Returns the counts of free FRONT and BACK port instances as {front, back}. Locations other
    // than these two are not counted. On an SQLException both stay 0, so checkKonfKabel rejects
    // the cable.
    final long[] anz = new long[2];
    final InstanceMethods im = InstanceMethods.getInstance(database);
    final ConnectionMethods cm = ConnectionMethods.getInstance(database);
    Collection<PortInstance> freePois;
    try {
      freePois = cm.getFreeCablePois(im.getInstanceById(ktiId), Optional.empty());
      anz[0] = freePois.stream().filter(p -> p.getLocation().equals(Location.FRONT)).count();
      anz[1] = freePois.stream().filter(p -> p.getLocation().equals(Location.BACK)).count();
    } catch (SQLException ex) {
      Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
    }
    return anz;
  }

  /**
   * ermittelt den Abstand zwischen 2 Objekten
   *
   * @param pkts: Array von Punkten
   * @return : Abstand
   */
  private static double getDistance(Point3d[] pkts) {
    // Euclidean distance between pkts[0] and pkts[1]. Example: (0,0,0) and (3,4,0) give 5.
    double dist;

    dist = (pkts[1].getX() - pkts[0].getX()) * (pkts[1].getX() - pkts[0].getX());
    dist += (pkts[1].getY() - pkts[0].getY()) * (pkts[1].getY() - pkts[0].getY());
    dist += (pkts[1].getZ() - pkts[0].getZ()) * (pkts[1].getZ() - pkts[0].getZ());
    return Math.sqrt(dist);
  }

  /**
   * ermittelt den groessten Abstand zwischen zwei Gruppen
   *
   * @param pCoord
   * @return
   */
  public static double setPoiCoord(final List<Point3d>[] pCoord) {
    // Compares every point of group 0 with every point of group 1 and returns the largest
    // distance, or 0 if either group is empty.
    double dist = 0, tmp;
    final Point3d[] pkts = new Point3d[2];

    for (int i = 0; i < pCoord[0].size(); i++) {
      pkts[0] = pCoord[0].get(i);
      for (int j = 0; j < pCoord[1].size(); j++) {
        pkts[1] = pCoord[1].get(j);
        if ((tmp = getDistance(pkts)) > dist) {
          dist = tmp;
          // The new maximum is truncated to four decimals, and later comparisons use the truncated
          // value. Example: 1.23456789 becomes 1.2345.
          dist = (int) (dist * 10000) / 10000.0;
        }
      }
    }
    return dist;
  }

  public static void clearModel(final JTable table) {
    // The cast requires a DefaultTableModel. Rows are removed from the last one until the count
    // reaches 0.
    final DefaultTableModel model = (DefaultTableModel) table.getModel();
    int i;

    while ((i = model.getRowCount()) > 0) {
      model.removeRow(i - 1);
    }
  }

  public static int getPortColumn(final int seite) {
    // Columns are mirrored between the sides: the port sits in column 2 on side 0 and in column 0
    // on side 1, the end port takes the other outer column, and the signal path is always column
    // 1.
    return (seite == 0) ? 2 : 0;
  }

  public static int getEndPortColumn(final int seite) {
    return (seite == 0) ? 0 : 2;
  }

  public static int getSwgColumn(int seite) {
    return 1;
  }

  /**
   * Einstellen der Spaltenbreite fuer die Patchtabellen<br>
   * Setzt ebenfalls die Spaltenbreite und fuellt diese auf.
   *
   * @param table
   * @param scrollMap:
   * @param seite:
   */
  public static void resizeTableColumns(int seite, final JTable table, final HashMap<JTable, JScrollPane> scrollMap) {
    // Each column width starts at its header width plus 20 pixels. It then grows to the widest
    // cell: port and signal-path names add 30, and end ports are drawn as root/port plus 10. Lists
    // are measured by their first entry, with ",..." appended when they hold more than one.
    DefaultTableModel defaultTableModel = (DefaultTableModel) table.getModel();
    FontMetrics fontMetrics = table.getFontMetrics(table.getFont());
    List<SignalPath> swgList;
    int ccount = table.getColumnModel().getColumnCount();
    int[] width = new int[ccount];
    // The cap is the width of 25 "W" characters in the table font; it limits both the maximum and
    // the preferred width.
    int maxWidth = fontMetrics.stringWidth("W") * 25;
    TableColumn tableColumn;
    List<EndPort> epList;
    EndPort ep;
    Object obj;

    for (int i = 0; i < ccount; i++) {
      tableColumn = table.getColumnModel().getColumn(i);
      width[i] = fontMetrics.stringWidth(tableColumn.getHeaderValue().toString()) + 20;
      for (int row = 0; row < defaultTableModel.getRowCount(); row++) {
        Object value = defaultTableModel.getValueAt(row, i);
        if (value instanceof PoiConnect) {
          width[i] = Math.max(width[i], 30 + fontMetrics.stringWidth(((PoiConnect) value).getPoi().getName()));
        } else if (value instanceof SignalPath) {
          width[i] = Math.max(width[i], 30 + fontMetrics.stringWidth(((SignalPath) value).getName()));
        } else if (value instanceof List) {
          if (!((List) value).isEmpty()) {
            obj = ((List) value).get(0);
            if (obj instanceof SignalPath) {
              swgList = (List<SignalPath>) value;
              if (swgList.size() > 1) {
                width[i] = Math.max(width[i], 30 + fontMetrics.stringWidth(swgList.get(0).getName() + ",..."));
              } else if (!swgList.isEmpty()) {
                width[i] = Math.max(width[i], 30 + fontMetrics.stringWidth(swgList.get(0).getName()));
              }
            } else if (obj instanceof EndPort) {
              epList = (List<EndPort>) value;
              if (epList.size() > 1) {
                ep = epList.get(0);
                width[i] = Math.max(width[i], 10 + fontMetrics.stringWidth(ep.getRoot().getName()
                        + '/' + ep.getPortInstance().getName() + ",..."));
              } else if (!epList.isEmpty()) {
                ep = epList.get(0);
                width[i] = Math.max(width[i], 10 + fontMetrics.stringWidth(ep.getRoot().getName()
                        + '/' + ep.getPortInstance().getName()));
              }
            }
          }
        } else if (value instanceof EndPort) {
          ep = (EndPort) value;
          width[i] = Math.max(width[i], 10 + fontMetrics.stringWidth(ep.getRoot().getName()
                  + '/' + ep.getPortInstance().getName()));
        }
      }
    }
    // The table must be a key of scrollMap, because its scroll pane supplies the viewport width.
    JScrollPane scroll = scrollMap.get(table);
    int sbMax = scroll.getViewport().getWidth();
    int cMax = 0;

    for (int i = 0; i < ccount; i++) {
      cMax += width[i];
    }
    // Spare viewport width is shared equally with integer division, and the remainder is dropped.
    // Example: viewport 600 and widths 100, 150, 200 give 150, 200, 250.
    if (cMax < sbMax) {
      for (int i = 0; i < ccount; i++) {
        width[i] += (sbMax - cMax) / ccount;
      }
    }
    for (int i = 0; i < ccount; i++) {
      if (width[i] > 0) {
        tableColumn = table.getColumnModel().getColumn(i);
        tableColumn.setMaxWidth(maxWidth);
        tableColumn.setPreferredWidth(Math.min(maxWidth, width[i]));
        tableColumn.setWidth(Math.min(maxWidth, width[i]));
      }
    }
    JScrollBar sb = scroll.getHorizontalScrollBar();
    // cMax is the uncapped sum. When the columns are wider than the viewport on side 0, the view
    // is widened and the scrollbar is set to its right end with extent sbMax over 0..cMax.
    // Otherwise it scrolls to the left edge.
    if (seite == 0 && cMax > sbMax) {
      Component view = scroll.getViewport().getView();
      view.setSize(cMax, view.getHeight());
      sb.setValues(cMax - sbMax, sbMax, 0, cMax);
    } else {
      sb.setValue(0);
    }
  }

}
