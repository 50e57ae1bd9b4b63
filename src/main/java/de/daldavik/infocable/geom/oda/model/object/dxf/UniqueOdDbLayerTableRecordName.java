package de.daldavik.infocable.geom.oda.model.object.dxf;

import com.opendesign.td.OdDbLayerTableRecord;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;

import java.util.function.BiPredicate;

/**
 * A layer matches a reference when it is not an ODA layer and its name ends with "_" plus the
 * reference's id, the same suffix the name builder appends.
 */
public interface UniqueOdDbLayerTableRecordName extends BiPredicate<DxfReference, OdDbLayerTableRecord> {

    String FAKE_0_LAYER = "FAKE_0_LAYER";

    String DEFAULT_LAYER = "DEFAULT";

    String INVALID_SYMBOL = "/";

    /**
     * As a regex this matches one backslash, so both path separators become "_".
     */
    String INVALID_SYMBOL2 = "\\\\";

    String REPLACEMENT = "_";

    @Override
    default boolean test(DxfReference dxfReference, OdDbLayerTableRecord odDbLayerTableRecord) {
        return !OdaLayer.isOdaLayer(odDbLayerTableRecord)
                && odDbLayerTableRecord.getName().endsWith(
                getLayerNameSuffix(dxfReference.getDrId()));
    }

    /**
     * Create unique od db layer table record name.
     *
     * @param odDbLayerTableRecordName the od db layer table record name
     * @param drId                     the dr id
     * @return the unique od db layer table record name
     */
    default String createUniqueOdDbLayerTableRecordName(String odDbLayerTableRecordName, long drId){
        // Layer "0" is mapped to a fixed name, so "0" with id 7 gives "FAKE_0_LAYER_7"; other
        // names keep their text, e.g. "a/b" with id 7 gives "a_b_7".
        if(odDbLayerTableRecordName.equals("0")){
            return FAKE_0_LAYER + "_" + drId;
        }else{
            return
            odDbLayerTableRecordName.replaceAll(INVALID_SYMBOL, REPLACEMENT)
                    .replaceAll(INVALID_SYMBOL2, REPLACEMENT)
                    + "_" + drId;
        }
    }

    /**
     * Gets layer name suffix.
     *
     * @param drId the dr id
     * @return the layer name suffix
     */
    default String getLayerNameSuffix(long drId) {
        return "_" + drId;
    }
}
