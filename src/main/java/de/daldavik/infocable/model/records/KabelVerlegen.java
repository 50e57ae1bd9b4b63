/*
 * Associates each constant with a fixed resource key string exposed through getResourceKey; there
 * is no reverse lookup from key to constant.
 */
package de.daldavik.infocable.model.records;

public enum KabelVerlegen {
    Automatisch("bd03229c-4d60-4043-a065-bc89b6b4e039"),
    Kabelweg("01d31f52-fb2e-40f8-9b4f-a67f009cc440"),
    Sternverkabeln("5eed306f-e611-4938-8416-4d0c66969ddf"),
    Virtuell("a210ff0f-d4f2-4307-92e3-881ab58fb652");

    private final String key;

    KabelVerlegen(String key) {
        this.key = key;
    }

    public String getResourceKey() {
        return this.key;
    }
}
