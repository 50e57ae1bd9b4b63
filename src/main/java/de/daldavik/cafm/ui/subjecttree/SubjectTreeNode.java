package de.daldavik.cafm.ui.subjecttree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node standing for a subject, the object it carries.
 */
public class SubjectTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public SubjectTreeNode(Object subject) {
        super(subject);
    }

    public SubjectTreeNode(Object subject, boolean allowsChildren) {
        super(subject, allowsChildren);
    }

    public Object getSubject() {
        // The subject is the user object, so setUserObject replaces it. It may be null.
        return getUserObject();
    }
}
