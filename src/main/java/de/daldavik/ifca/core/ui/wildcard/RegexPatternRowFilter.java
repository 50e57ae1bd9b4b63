package de.daldavik.ifca.core.ui.wildcard;

import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

public interface RegexPatternRowFilter {
     /**
      * Factory method to create {@link BasicWildcardTextPanel} text panel with predefined text field and filter toggle. If pattern matching was
      * looked to initialize predefined matching of table rows.
      * @param field Size of text field
      * @param table Associated table to filter.
      * @return A default wildcard text panel.
      */
     static BasicWildcardTextPanel createBasicWildcardTextPanel(int field, JTable table){
         // Anonymous instance only to reach the default method setPatternRowFilter.
         RegexPatternRowFilter regexPattern = new RegexPatternRowFilter() {};
         return new BasicWildcardTextPanel(field, p -> regexPattern.setPatternRowFilter(table, p));
     }    
    
     /**
      * Sets the wildcard pattern as filter for row sorter of given table.
      * @param table Table to fileter
      * @param pattern Filtering pattern
      */
     default void setPatternRowFilter(JTable table, Pattern pattern){
        // Does nothing when the table has no row sorter or its sorter is not a TableRowSorter.
        Optional.ofNullable(table.getRowSorter())
            .filter(s-> s instanceof TableRowSorter)
            .map(TableRowSorter.class::cast)
            .ifPresent(s->s.setRowFilter(createPatternRowFilter(pattern)));
     }
     
     static RowFilter<Object,Object> createPatternRowFilter(Pattern pattern){
        return new RowFilter<Object,Object>(){
            @Override
            public boolean include(Entry<? extends Object,? extends Object> entry) {
                // A row is kept if any cell's string value contains a match; find() matches a
                // substring, not the whole cell. A row with no columns is excluded.
                return IntStream.range(0, entry.getValueCount())
                    .mapToObj(entry::getStringValue)
                    .anyMatch(t -> pattern.matcher(t).find());
            }                    
        };
     }
}
