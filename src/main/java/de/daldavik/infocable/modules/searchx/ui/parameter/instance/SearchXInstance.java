/*
 * Builds the parameter panel for an instance search: two wildcard text fields, one for the name
 * and one for the alias, plus contact, status and craft selectors, each preceded by a label.
 * accept resets both text fields to "*" and lets the selectors load their data from the database
 * later, on the event thread. get returns an XInstance whose getters read the widgets at the
 * moment they are called, not when get was called. Name and alias are turned into Oracle LIKE
 * expressions, and blank input counts as "*".
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

import de.daldavik.core.ui.text.TextInputAdapter;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.wildcard.BasicWildcardFactory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.algorithm.bbi.BBIUtil;
import de.daldavik.infocable.modules.searchx.ui.parameter.AbstractSearchXParameter;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Title: SearchXInstance
 * </p>
 * <p>
 * Description: UI elements of the instance search parameters
 * </p>
 */
public class SearchXInstance extends AbstractSearchXParameter<XInstance> {

    // PRIVATE MEMBERS
    private static final long          serialVersionUID = -8849880434861123603L;

    private final TextInputAdapter     instanceName     = new TextInputAdapter(8, 29);

    private final TextInputAdapter     aliasName        = new TextInputAdapter(8, 29);

    private final JSelectableContact   jSelectableContact;

    private final JSelectableStatus    jSelectableStatus;

    private final JSelectableCraft     jSelectableCraft;

    // CONSTRUCTOR
    public SearchXInstance(IfcaDatabase ifcaDatabase) {
        // The title label is built by a static method because it is needed as a super-constructor
        // argument, before any instance field exists.
        super(getTitleComponent(), ifcaDatabase);
        // The selectors are created after super returns because each one receives this panel.
        jSelectableContact = new JSelectableContact(this);
        jSelectableStatus = new JSelectableStatus(this);
        jSelectableCraft = new JSelectableCraft(this);
        // initUI runs last because it adds the selector fields, which would still be null before
        // the assignments above.
        initUI();
    }

    // PRIVATE METHODS
    private static JLabel getTitleComponent() {
        return new JLabel(SearchXResourceUtil.getString("fb7ddb5e-fe9c-4e1b-8aa5-068f4ec8e776"), IfcaImg.getIcon(IconName.INSTANCE, ImgSize.SMALL), SwingConstants.LEFT);
    }

    private void initUI() {
        add(new JLabel(SearchXResourceUtil.getString("51729ebe-5a01-405e-8bed-63cb2bf03a10")));
        add(instanceName);
        instanceName.setToolTipText(SearchXResourceUtil.getString("ef5654e9-e2d4-4e32-a2c2-94edbcb628e3"));

        // Only the label text changes with the database kind; the same alias field follows in both
        // cases.
        if (BBIUtil.isBBI_Database(getDatabase())) {
            add(new JLabel(SearchXResourceUtil.getString("3102c9a9-dd55-45d4-8f25-804d24819d94")));
        } else {
            add(new JLabel(SearchXResourceUtil.getString("0bc9931b-7053-4e8f-bcee-0cf3f0e12aa0")));
        }

        add(aliasName);
        aliasName.setToolTipText(SearchXResourceUtil.getString("ef5654e9-e2d4-4e32-a2c2-94edbcb628e3"));

        add(new JLabel(SearchXResourceUtil.getString("96f19bf2-de5e-484f-a239-2ddb11227997")));
        add(jSelectableContact);

        add(new JLabel(SearchXResourceUtil.getString("4738602d-b027-4701-94af-46ef187c7e18")));
        add(jSelectableStatus);

        add(new JLabel(SearchXResourceUtil.getString("1a4cf64f-c46b-484e-82d8-b7e7cba2e643")));
        add(jSelectableCraft);

    }

    // OVERRIDDEN METHODS
    @Override
    public void accept(IfcaDatabase db) {
        instanceName.clear();
        // Each field is cleared and then set to "*", so a reset search starts from the
        // match-everything pattern.
        instanceName.setText(String.valueOf('*'));

        aliasName.clear();
        aliasName.setText(String.valueOf('*'));

        // The selectors load their items and change their models on the event thread, after
        // accept returns.
        SwingUtilities.invokeLater(() -> {
            jSelectableContact.accept(db);
            jSelectableStatus.accept(db);
            jSelectableCraft.accept(db);
        });

    }

    @Override
    public XInstance get() {
        // The anonymous result holds no copies of the values, so every getter call reads the
        // current selection or text.
        return new XInstance() {
            @Override public long getApId() {
                // The selected item is cast to Contact and its id is read only when the getter is
                // called.
                return ((Contact) jSelectableContact.getSelectedItem()).getId();
            }
            @Override public long getUsId() {
                return ((Status) jSelectableStatus.getSelectedItem()).getId();
            }
            @Override public long getGwId() {
                return ((Craft) jSelectableCraft.getSelectedItem()).getId();
            }
            @Override public String getNameOracleLikeExpression() {
                return createOracleSearchExpression(instanceName.getText());
            }
            @Override public String getAliasOracleLikeExpression() {
                return createOracleSearchExpression(aliasName.getText());
            }
        };
    }

    // PRIVATE HELPER METHODS
    private String createOracleSearchExpression(String value) {
        // Whitespace-only input such as "  " is replaced by "*", so an empty field is treated like
        // the default pattern.
        if (value.trim().length() == 0) {
            value = String.valueOf('*');
        }
        return BasicWildcardFactory.createOracleSearchExpression(value);
    }

}
