/*
 * Holds a radio cell's description, publicity, crypting, key and line, each with a setter. The
 * short constructor starts as PRIVATE with the other fields null, and clone copies through the
 * copy constructor.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.core.AbstractNetObject;

public class Radiocell extends AbstractNetObject {
    private String description = null; // comment or description
    private Publicity broadcastName; // PUBLIC if the name can be broadcasted
    private String crypting;
    private String key;
    private String line;

    public Radiocell(long id, String name) {
        this(id, name, null, Publicity.PRIVATE, null, null, null);
    }

    protected Radiocell(Radiocell radiocell) {
        // Copies field by field through the getters, so the new object refers to the same strings.
        this(radiocell.getId(), radiocell.getName(), radiocell.getDescription(), radiocell.getPublicity(),
                radiocell.getCrypting(), radiocell.getKey(), radiocell.getLine());
    }

    public Radiocell(long id, String name, String description, Publicity publicity, String crypting,
            String key, String symbol) {
        setId(id);
        setName(name);
        setDescription(description);
        setPublicity(publicity);
        setCrypting(crypting);
        setKey(key);
        // The constructor parameter symbol is stored as line.
        setLine(symbol);
    }

    public String getDescription() {
        return description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public Publicity getPublicity() {
        return broadcastName;
    }


    public void setPublicity(Publicity publicity) {
        this.broadcastName = publicity;
    }


    public void setPublicity(boolean isPublic) {
        if(isPublic) {
            this.broadcastName = Publicity.PUBLIC;
        } else {
            this.broadcastName = Publicity.PRIVATE;
        }
    }


    public String getCrypting() {
        return crypting;
    }


    public void setCrypting(String crypting) {
        this.crypting = crypting;
    }


    public String getKey() {
        return key;
    }


    public void setKey(String key) {
        this.key = key;
    }


    public String getLine() {
        return line;
    }


    public void setLine(String line) {
        this.line = line;
    }
    
    
    public enum Publicity {
        PUBLIC("y"),
        PRIVATE("n");

        private final String type;
        /**
         * Linear scan that matches the code exactly: "y" gives PUBLIC, "n" gives PRIVATE, and null
         * or any other string gives null.
         */
        public static Publicity getType(String type) {
            Publicity v = null;
            for (Publicity vv : Publicity.values()) {
                if (vv.type.equals(type)) {
                    v = vv;
                    break;
                }
            }
            return v;
        }
        Publicity(String type) {  // private constructor
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public boolean getBoolean() {
            // True only for PUBLIC, whose code is "y".
            return type.equals("y");
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Builds a new object through the copy constructor instead of Object.clone, so the result
        // is always a plain Radiocell and no CloneNotSupportedException arises here.
        return new Radiocell(this);
    }
    
    
}
