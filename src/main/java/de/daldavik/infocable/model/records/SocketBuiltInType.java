/*
 * Maps short stored strings to socket mounting kinds by exact, case-sensitive comparison.
 */
package de.daldavik.infocable.model.records;

public enum SocketBuiltInType {
    WALLMOUNTED("ap"),
    WITHOUT("ohne"),
    CHANNELINSTALLATION("ke"),
    CONCEALED("up");

    private final String type;

    /**
     * Unknown strings, differently cased ones such as "AP", and null all return null.
     */
    public static SocketBuiltInType getType(String type) {
        SocketBuiltInType v = null;

        for (SocketBuiltInType vv : SocketBuiltInType.values()) {
            if (vv.type.equals(type)) {
                v = vv;
                break;
            }
        }

        return v;
    }

    SocketBuiltInType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
