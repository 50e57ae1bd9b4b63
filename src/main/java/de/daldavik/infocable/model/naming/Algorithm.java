/*
 * Holds one naming algorithm: its id, name, separator, validity set and ordered list of positions,
 * plus a map of start values per position. Identity depends on the id alone, while natural
 * ordering is by name. Whether the algorithm is a Typenkreis one is worked out from its positions
 * rather than stored.
 */
package de.daldavik.infocable.model.naming;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Stellt einen Namens-Algorithmus dar
 */
public final class Algorithm
                        implements Comparable<Algorithm> {
    
    private long algId;
    private String algName;
    private String algTrennzeichn;  
    /**
     * May be null; getAlgGueltTypes then reports no kinds instead of failing.
     */
    private AlgGuelt algGuelt;
    private List<AlgoPosition> algoPositions;
    private Integer typenkreisMinGapSize;
    /**
     * Created in every constructor, so it is never null; it keeps insertion order, and callers
     * fill it through the map returned by getStartValues.
     */
    private final LinkedHashMap<AlgoPosition, String> startValues;
    
    public Algorithm(long id, String name, String separator, AlgGuelt algoValidity) {
        this.startValues = new LinkedHashMap<>(2);
        this.algId = id;
        this.algName = name;
        this.algTrennzeichn = separator;
        this.algGuelt = algoValidity;
    }
    
    /**
     * Konstruktor.
     *
     * @param id algId
     * @param name algName
     * @param separator Algorithmus-Trennzeichen, siehe {@link #algTrennzeichn}
     * @param algoValidity Gültigkeit, siehe {@link #algGuelt}
     * @param positions zugeordnete Positions, siehe {@link #algoPositions}
     */
    public Algorithm(long id, String name, String separator, AlgGuelt algoValidity, List<AlgoPosition> positions) {
        // Delegates to the four-argument constructor, so startValues is created before the
        // positions are set.
        this(id, name, separator, algoValidity);
        setAlgoPositions(positions);
    }
    
    public void setAlgoPositions(List<AlgoPosition> algoPositions) {
        this.algoPositions = algoPositions;
    }

    public long getAlgId() {
        return algId;
    }

    public String getAlgName() {
        return algName;
    }
    
    /**
     * Algorithmus-Trennzeichen
     *
     * @return configured separator
     */
    public String getAlgTrennzeichn() {
        return algTrennzeichn;
    }

    /**
     * Returns an empty list when no validity is set, otherwise the kinds whose digit is 1 in the
     * AlgGuelt value.
     */
    public List<AlgGueltType> getAlgGueltTypes() {
        return Optional.ofNullable(algGuelt)
                .map(AlgGuelt::getAlgGueltTypes)
                .orElseGet(Collections::emptyList);
    }
    
    public AlgGuelt getAlgGuelt() {
        return algGuelt;
    }
    
    /**
     * True when any position has PosArt TYPENKREIS; a null position list gives false rather than
     * an exception.
     */
    public boolean isTypenkreis() {
        return Optional.ofNullable(algoPositions)
                .filter(positions -> positions.stream().anyMatch(algoPosition -> algoPosition.getPosArt() == PosArt.TYPENKREIS))
                .isPresent();                
    }
    
    public Integer getTypenkreisMinGapSize() {
        return typenkreisMinGapSize;
    }
    
    public void setTypenkreisMinGapSize(Integer typenkreisMinGapSize) {
        this.typenkreisMinGapSize = typenkreisMinGapSize;
    }
    
    /**
     * @return zugeordnete {@code AlgoPosition}s
     */
    public List<AlgoPosition> getAlgoPositions() {
        return algoPositions;
    }
    
    public LinkedHashMap<AlgoPosition, String> getStartValues() {
        return startValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Compares ids only, so two instances with the same id are equal even if their names or
        // positions differ. hashCode folds the same 64-bit id into an int, which keeps the two
        // consistent.
        return algId == ((Algorithm) obj).getAlgId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (int) (this.algId ^ (this.algId >>> 32));
        return hash;
    }
    
    @Override
    public int compareTo(Algorithm algorithm) {
        // Orders by name ignoring case, so the ordering disagrees with equals: two algorithms with
        // different ids but names "A" and "a" compare as 0. Two null names compare as 0, but a
        // single null name reaches the case-insensitive comparator, which throws
        // NullPointerException.
        return Objects.compare(algName, algorithm.getAlgName(), String.CASE_INSENSITIVE_ORDER);
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName()+
               " [algId="+algId+
               ", algName="+Objects.toString(algName, "null")+
               ", algTrennzeichn="+Objects.toString(algTrennzeichn, "null")+
               ", algGuelt="+Objects.toString(algGuelt, "null")+
               ", isTypenkreis="+isTypenkreis()+
               ", startValues.size()="+startValues.size()+
               "]";
    }
    
}
