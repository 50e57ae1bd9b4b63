/*
 * Lists the connection tasks, each tied to its ConnType; 1:n and n:n each have a new and an
 * existing variant.
 */
package de.daldavik.infocable.modules.connections.connect.model;

public enum ConnectionTask {

    T11(ConnType.T11),
    T1nNew(ConnType.T1N),
    T1nExist(ConnType.T1N),
    TnnNew(ConnType.TNN),
    TnnExist(ConnType.TNN);

    private ConnType ct;

    ConnectionTask(ConnType ct) {
        this.ct = ct;
    }

    public ConnType getConnType() {
        return ct;
    }
}
