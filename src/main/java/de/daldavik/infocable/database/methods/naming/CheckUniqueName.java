package de.daldavik.infocable.database.methods.naming;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.exception.IfcaException;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.naming.NonUniqueName;
import de.daldavik.infocable.model.profile.UniqueNameOptions;
import de.daldavik.infocable.model.profile.UniqueNameType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Interface for querying and checking the uniqueness of {@link CatalogObject}s names.
 *
 */
public interface CheckUniqueName {

    /**
     * Queries, whether the name check for the {@link CatalogObject} is activated for the structure
     * of the {@code CatalogObject}. If this query and the query {@link #getNonUniqueKtiNames(java.lang.String...)}
     * return an empty names list, the check is finished. Else the query
     * {@link #getNonUniqueNames(IfcaDatabase, CatalogObject, java.lang.String...) }
     * is run. If any NonUniqueName elements result, a {@link IfcaException}
     * is thrown with error message containing information about the {@link CatalogObject} and/or net objects,
     * whose names are not unique.
     *
     * @param database  The database
     * @param catalogObject  The CatalogObject
     * @param ktiNames  Further instance names in equal domain (e.g. names of instances, which will be moved from sheet to model)
     *
     * @throws IfcaException
     */
    default void checkUniqueName(IfcaDatabase database, CatalogObject catalogObject, String... ktiNames) throws IfcaException {
        // Returns without checking when the catalog object is null or its structure has no
        // unique-name type enabled in the profile.
        if(isCheckUniqueName(catalogObject)) {
            List<NonUniqueName> nonUniqueNames = getNonUniqueKtiNames(ktiNames);
            // Duplicates among the submitted names themselves are reported first; the database is
            // queried only when the submitted names are distinct among themselves.
            if(nonUniqueNames.isEmpty()) {
                nonUniqueNames = getNonUniqueNames(database, catalogObject, ktiNames);
            }
            if (!nonUniqueNames.isEmpty()) {
                // Thrown only when at least one duplicate was found, so an empty name list never
                // throws.
                throw new NonUniqueNameException(catalogObject, nonUniqueNames);
            }
        }
    }

    /** check for duplicates, whithin changing names
     * @param ktiNames the names to check
     * @return list of duplicates
     */
    default List<NonUniqueName> getNonUniqueKtiNames(String... ktiNames) {
          // Counts each name and keeps those occurring more than once; "A","B","A" yields one
          // entry for "A" with null details. A null element makes the grouping fail.
          return Arrays.stream(ktiNames)
                .collect(Collectors.collectingAndThen(Collectors.groupingBy(Function.identity(), Collectors.counting()),
                        countMap -> countMap.keySet()
                        .stream()
                        .filter(ktiName -> countMap.get(ktiName) > 1)
                        .map(ktiName -> new NonUniqueName(ktiName, null, null, null))
                        .collect(Collectors.toList())));
    }

    /**
     * Query and returns the get check unique name enabled flag of an {@link CatalogObject}
     * from the profile - instance of {@link UniqueNameOptions}.
     *
     * @param catalogObject The CatalogObject
     *
     * @return The get check unique name enabled flag
     */
    default boolean isCheckUniqueName(CatalogObject catalogObject) {

        // A null catalog object means no check rather than an error.
        if(Objects.nonNull(catalogObject)) {
            final UniqueNameType uniqueNameType = UniqueNameType.getByStructure(catalogObject.getStructure());
            return (Objects.nonNull(uniqueNameType) && UniqueNameOptions.getInstance()
                .isCheckUniqueName(uniqueNameType));
        } else {
            return false;
        }
    }

    /**
     * Queries for names in instance table of naming domain, which are in some way equal to one of the names
     * to submit.
     *
     * @param database The database
     * @param catalogObject  The CatalogObject
     * @param ktiNames  The names to check for uniqueness as an Array of String
     *
     * @return  A list of all non unique names as NonUniqueName objects
     */
    default List<NonUniqueName> getNonUniqueNames(IfcaDatabase database, CatalogObject catalogObject,
        String... ktiNames) {

        // Each name is looked up separately with the catalog object's id passed along; distinct()
        // drops entries reported for more than one of the names. catalogObject must not be null
        // here.
        final UniqueNameMethods uniqueNameMethods = UniqueNameMethods.getInstance(database);

        return Arrays.stream(ktiNames)
            .map(ktiName -> uniqueNameMethods.getNonUniqueNames(ktiName, catalogObject.getId()))
            .flatMap(Collection::stream)
            .distinct()
            .collect(Collectors.toList());
    }
}
