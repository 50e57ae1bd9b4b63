/*
 * Lists the three connection cardinalities, each with the label returned by getName, such as 1:n.
 */
package de.daldavik.infocable.modules.connections.connect.model;

public enum ConnType {

    T11("1:1"),
    T1N("1:n"),
    TNN("n:n");

    private String name;

    /** Creates a new instance of ConnType
     */
    ConnType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
