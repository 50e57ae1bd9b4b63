/*
 * Checks names against the database for uniqueness and, on conflict, asks the user through a modal
 * yes/no warning whether to accept them anyway. A result of true means the names are unique or the
 * user chose Yes.
 */
package de.daldavik.infocable.modules.name.test;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.naming.UniqueNameMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.naming.NonUniqueName;
import de.daldavik.infocable.model.naming.res.NonUniqueNameMessage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

public class UniqueNameUtil {

    private UniqueNameUtil() {}

    /**
     * Conflicts from all given names are collected first, so one dialog lists them all. With no
     * names, or none in conflict, it returns true without asking. Any answer other than Yes,
     * including closing the dialog, gives false.
     */
    public static boolean checkUniqueName(IfcaDatabase database, Component parentComponent, CatalogObject catalogObject, String... ktiNames) {
        List<NonUniqueName> nonUniqueNames = new ArrayList<>(2);
        UniqueNameMethods uniqueNameMethods = UniqueNameMethods.getInstance(database);
        Arrays.stream(ktiNames).forEach(ktiName ->
                nonUniqueNames.addAll(uniqueNameMethods.getNonUniqueNames(ktiName, catalogObject.getId())));
        if (nonUniqueNames.isEmpty()) {
            return true;
        }
        return JOptionPane.showConfirmDialog(parentComponent,
                NonUniqueNameMessage.getInstance().getWarningMessages(catalogObject, nonUniqueNames),
                getStructureLabel(catalogObject.getStructure()),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * KKABEL and ADAPTER structures are titled with their own label, while every other structure
     * uses its parent's label. The parent is then required to be non-null.
     */
    private static String getStructureLabel(Structure structure) {
        if (structure.isType("KKABEL") || structure.isType("ADAPTER")) {
            return structure.getLabel();
        }
        return structure.getParent().getLabel();
    }

    /**
     * The unique check runs with testCount. Only a non-unique result opens the dialog, whose
     * message is the resource pattern formatted with the name.
     */
    public static boolean isUniqueOrAcceptSignalpathName(IfcaDatabase database, Component parent, String name, int testCount) {
    	Boolean bRet = UniqueNameMethods.getInstance(database).isUniqueSwgName(name, testCount);
        if (!bRet ) {
        	String message = String.format(UniqueNameResourceUtil.getString("8138cdd0-195c-44a6-88d8-53ea4310b277"), name);
        	bRet = JOptionPane.showConfirmDialog(parent, message,
        			UniqueNameResourceUtil.getString("61fe5cd6-7910-44d1-81bd-9091b0d274c4"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
        }
        return bRet;
    }


}
