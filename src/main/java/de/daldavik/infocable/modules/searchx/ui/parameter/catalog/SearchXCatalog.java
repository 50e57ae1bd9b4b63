/*
 * Search-mask panel for catalog objects. It has three cascading drop-downs for category, class and
 * subclass of the catalog structure tree, plus a text field for a name pattern. accept reloads the
 * whole cascade on the event thread, starting from the structure found under a fixed name, and
 * resets the pattern to "*". Item listeners keep each lower list filled with the children of the
 * entry chosen above it. get returns a view that reads the three selected ids and the pattern at
 * the moment each getter is called.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.catalog;

import de.daldavik.core.ui.text.TextInputAdapter;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.wildcard.BasicWildcardFactory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.modules.searchx.ui.parameter.AbstractSearchXParameter;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *
 * SearchXCatalog shows a selectable list of catalog-structure objects and a
 * text input adapter for searching instances.
 *
 */
public class SearchXCatalog extends AbstractSearchXParameter<XCatalog> {

    private static final long serialVersionUID = 6184776862067427196L;

    /**
     * Each list is filled from the one above it: category from the root structure, class from the
     * category, subclass from the class.
     */
    private final JSelectableStructure categoryStructure = new JSelectableStructure(this);
    private final JSelectableStructure classStructure = new JSelectableStructure(this);
    private final JSelectableStructure subclassStructure = new JSelectableStructure(this);

    private final TextInputAdapter textInputAdapter = new TextInputAdapter(8, 29);

    public SearchXCatalog(IfcaDatabase db) {
        super(getTitleComponent(), db);
        initUI(db);
    }

    private static JLabel getTitleComponent() {
        return new JLabel(SearchXResourceUtil.getString("b11cd475-889f-4257-a358-84f56d7011cd"),
                IfcaImg.getIcon(IconName.CATALOGUE, ImgSize.SMALL),
                SwingConstants.LEFT);
    }

    private void initUI(IfcaDatabase db) {
        //category
        add(new JLabel(SearchXResourceUtil.getString("c162450f-6641-47a0-a7f3-c58fcabf470e")));
        add(categoryStructure);
        // Only the SELECTED half of the deselect/select pair reloads, so one change loads the
        // class list once, using the newly selected item as parent.
        categoryStructure.addItemListener(evt -> {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                setStructures(db, classStructure, (Structure) evt.getItem());
            }
        });

        //class
        add(new JLabel(SearchXResourceUtil.getString("f6c9fe9c-1ab6-47ef-a89d-816f8efdd153")));
        add(classStructure);
        // The same rule applies one level down: choosing a class reloads the subclass list.
        classStructure.addItemListener(evt -> {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                setStructures(db, subclassStructure, (Structure) evt.getItem());
            }
        });

        //subclass
        add(new JLabel(SearchXResourceUtil.getString("2a845de6-654a-4cde-875b-f18963dfa530")));
        add(subclassStructure);

        //catalog object
        add(new JLabel(SearchXResourceUtil.getString("b63a3407-f590-42bb-bdda-261b5fd43aac")));
        add(textInputAdapter);
        textInputAdapter.setToolTipText(SearchXResourceUtil.getString("ef5654e9-e2d4-4e32-a2c2-94edbcb628e3"));
    }

    @Override
    public void accept(IfcaDatabase db) {
        // Loading and the changes to the models and text field run on the event thread.
        SwingUtilities.invokeLater(() -> {

            // Order matters, because each call reads the selection left in the list above, which a
            // fresh model sets to its first element, the placeholder.
            setStructures(db, categoryStructure, getCatalogObjectStructure(db));
            setStructures(db, classStructure, (Structure) categoryStructure.getSelectedItem());
            setStructures(db, subclassStructure, (Structure) classStructure.getSelectedItem());

            //reset text input expression
            textInputAdapter.clear();
            textInputAdapter.setText(String.valueOf('*'));
        });
    }

    private Structure getCatalogObjectStructure(IfcaDatabase db) {
        final StructureMethods structureMethods = StructureMethods.getInstance(db);
        // Root of the cascade, looked up by this fixed structure name.
        return structureMethods.getStructure("KATALOGOBJEKT");
    }

    private void setStructures(IfcaDatabase db, JSelectableStructure jSelectableStructure, Structure parentStructure) {
        final Structure[] structures = getStructures(db, parentStructure);
        jSelectableStructure.setModel(new DefaultComboBoxModel<>(structures));
    }

    private Structure[] getStructures(IfcaDatabase db, Structure parentStructure) {
        final StructureMethods structureMethods = StructureMethods.getInstance(db);
        final List<Structure> childStructures = structureMethods.getChildren(parentStructure);
        // This builds the same placeholder-first list that JSelectableStructure builds; the child
        // list must accept an insert at index 0.
        childStructures.add(0, JSelectableStructure.NO_STRUCTURE);
        return childStructures.toArray(new Structure[childStructures.size()]);
    }

    @Override
    public XCatalog get() {
        // The getters read the combo boxes when called, not when get runs, so a held XCatalog
        // follows later changes to the selections and the text.
        return new XCatalog() {
            @Override
            public long getStructureCategoryId() {
                // Choosing the placeholder yields the id of NO_STRUCTURE, the entry that stands
                // for no restriction at this level.
                return ((Structure) categoryStructure.getSelectedItem()).getId();
            }

            @Override
            public long getStructureClassId() {
                return ((Structure) classStructure.getSelectedItem()).getId();
            }

            @Override
            public long getStructureSubclassId() {
                return ((Structure) subclassStructure.getSelectedItem()).getId();
            }

            @Override
            public String getOracleLikeExpression() {
                return createOracleSearchExpression();
            }
        };
    }

    private String createOracleSearchExpression() {
        String text = textInputAdapter.getText().trim();
        // Blank input, for example "   " trimmed to "", is replaced by "*", so the text handed to
        // the factory is never empty.
        if (text.length() == 0) {
            text = String.valueOf('*');
        } 
        return BasicWildcardFactory.createOracleSearchExpression(text);
    }
}
