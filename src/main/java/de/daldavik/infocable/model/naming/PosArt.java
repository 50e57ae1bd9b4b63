/*
 * Defines the kinds of part a naming-algorithm position can have. Each kind has a tag used for
 * lookup plus a short and a long display text. The texts are fetched through NamingResourceUtil
 * once, when the enum is first initialised. Single-letter tags mark pattern parts such as digits,
 * letters, word sets, syllables, Typenkreis and zone. Tags made of "%" and two digits mark the
 * constants from BUILDING onwards.
 */
package de.daldavik.infocable.model.naming;

import de.daldavik.infocable.model.naming.res.NamingResourceUtil;

import java.util.Arrays;

/**
 * PosArt - art of pattern
 *
 */
public enum PosArt {
    
    // statische Ziffern
    NUMBER("1", 
            NamingResourceUtil.getString("0fd2ed74-0b27-48c6-b44e-5259f5681198"), 
            NamingResourceUtil.getString("e703d424-82db-4a7c-aa58-499d822a80b2")),
    // statische Kleinbuchstaben
    LOWERCASE("k", 
            NamingResourceUtil.getString("abea50e0-016d-48c1-9c17-d0b4c5e561f6"), 
            NamingResourceUtil.getString("d1f2862c-4451-4c0c-bb0d-c5da7a3a2c46")),
    // statische Großbuchstaben
    UPPERCASE("g", 
            NamingResourceUtil.getString("db9b75df-460b-4ea7-910d-b5571d8c77a2"), 
            NamingResourceUtil.getString("e353d9f7-7685-4ad5-9019-85d96bf6ca51")),
    // statische Wörter X
    WORDSET_X("x", 
            NamingResourceUtil.getString("2f87b94d-0cc9-478d-b2b7-e372e464c9a2"), 
            NamingResourceUtil.getString("2fd238bf-c70f-4813-9bb7-5fbdc2f09432")),
    // statische Wörter W
    WORDSET_W("w", 
            NamingResourceUtil.getString("eec2b59f-2edd-4b63-a428-960afc081cf2"), 
            NamingResourceUtil.getString("fc1f4255-235a-4508-87b2-f6658a58c8bc")),
    // statische Zeichenkette
    SYLLABLE_FIX("f", 
            NamingResourceUtil.getString("e870a2c5-cf37-4032-b58a-b6d3b5b4808a"), 
            NamingResourceUtil.getString("83e569ad-b4f9-4baa-b922-4069d6684a0f")),
    // variable Zeichenkette
    SYLLABLE_VARIABLE("v", 
            NamingResourceUtil.getString("2d6b6b66-b064-4839-b569-4bf73279478f"), 
            NamingResourceUtil.getString("38ad2e87-d185-4c4f-8c31-31c29b777697")),
    // Typenkreis
    TYPENKREIS("t", 
            NamingResourceUtil.getString("54473051-6268-4001-b6d5-34292c6a68f0"), 
            NamingResourceUtil.getString("e6be75d9-9de4-4074-aa9c-5621a9b2d9c1")),
    // Zone
    ZONE("z", 
            NamingResourceUtil.getString("37b70ebe-df2a-4556-ac9b-0a8e6e9a91e9"), 
            NamingResourceUtil.getString("3643e461-f682-4d38-bc60-07fa3e8a170f")),    
    /**
     * From here on each tag is "%" plus two digits, and the numbers are not consecutive. A new
     * constant needs a tag that is not yet in use, or getByTag would return whichever matching
     * constant is declared first.
     */
    BUILDING("%01", 
            NamingResourceUtil.getString("5238dc6a-3541-4ede-aa44-d9a161546d24"), 
            NamingResourceUtil.getString("d0a93735-5cae-4911-bc55-118fc5bcd25f")),
    FLOOR("%03", 
            NamingResourceUtil.getString("5ad24d7c-2f8b-4555-bae0-18bb06fe8e91"), 
            NamingResourceUtil.getString("cdee84e4-d0d9-49ab-ba57-9b6f47de1a04")),
    PARENT("%06", 
            NamingResourceUtil.getString("0fb6807b-2dd4-4826-90a7-c21c59656bb3"), 
            NamingResourceUtil.getString("a094214c-3506-4f91-b20a-bf69099f8c18")),
    PPOJECT("%07", 
            NamingResourceUtil.getString("11e8b87e-78b0-4e15-89e2-a73f4d9e02f9"), 
            NamingResourceUtil.getString("11163c1d-7aca-4085-934e-bd709d535c2f")),
    SEQUENCE_BUILDING_OLD("%08", 
            NamingResourceUtil.getString("763bc565-b155-447a-8914-808ef45a33be"), 
            NamingResourceUtil.getString("caec2a60-439f-4421-beb1-2d8c2fe47848")),
    SEQUENCE_BUILDING_NEW("%09", 
            NamingResourceUtil.getString("9d16de71-972a-43ef-952f-cddfc50333dc"), 
            NamingResourceUtil.getString("8c9998df-0453-4cf0-a08d-c88507b450d2")),
    ROOTNAME("%12", 
            NamingResourceUtil.getString("fb0919ba-296e-4067-9253-d05257a9b685"), 
            NamingResourceUtil.getString("cd08c11b-406a-4f42-a1c2-ed3276030c74")),
    CATALOGNAME("%13", 
            NamingResourceUtil.getString("2c91b57e-84af-4157-a5b6-21567ae699d8"), 
            NamingResourceUtil.getString("950c3b5e-b401-49f6-8587-98ad2895cf31")),
    BUILDING_ALIAS("%15", 
            NamingResourceUtil.getString("1a01cbc2-f6bb-4f6d-ab4d-9c9be6aba1cc"), 
            NamingResourceUtil.getString("725fc4b9-9f10-4723-95c6-57c4bd735ea4")),
    FLOOR_ALIAS("%16", 
            NamingResourceUtil.getString("9034a84b-54db-45bc-aded-09b265375ad6"), 
            NamingResourceUtil.getString("2309e759-d816-4030-a3ab-80a261dfd701"));    
    
    /**
     * Unique across all constants even when case is ignored, which getByTag relies on.
     */
    private final String tag;
    private final String shortname;
    /**
     * This private field is separate from Enum.name(). getName returns the resource text, while
     * name() and the inherited toString still return the constant's identifier, such as ZONE.
     */
    private final String name;
    
    PosArt(String tag, String shortname, String name) {
        this.tag = tag;
        this.shortname = shortname;
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public String getShortname() {
        return shortname;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Scans the constants in declaration order with a case-insensitive match, so "K" gives
     * LOWERCASE and "%01" gives BUILDING. An unknown or null tag gives null rather than an
     * exception.
     */
    public static PosArt getByTag(String tag) {
        return Arrays.stream(PosArt.values())
                .filter(k -> k.tag.equalsIgnoreCase(tag))
                .findFirst()
                .orElse(null);
    }
    
}
