/*
 * Catalog search criteria: the chosen structure id for each level, and a pattern for a LIKE query.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.catalog;

public interface XCatalog {
    long  getStructureCategoryId();
    
    long getStructureClassId();
    
    long getStructureSubclassId();
    
    String getOracleLikeExpression();
}
