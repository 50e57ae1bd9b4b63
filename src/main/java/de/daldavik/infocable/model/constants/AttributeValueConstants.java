/*
 * Holds attribute value strings for node kinds and maps such a value to a TknArt, matching without
 * regard to case in both the predicate and the mapping.
 */
package de.daldavik.infocable.model.constants;

import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.records.TknArt;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public interface AttributeValueConstants {

  public static final String TKN_O = "tkn_o.dg";
  public static final String TKN_U = "tkn_u.dg";
  public static final String TKN_OU = "tkn_ou.dg";
  public static final String TKN_HT = "tkn_ht.dg";
  
  public static final String SUPPORT_NODE = "nodest";
  public static final String PROPERTY_POINT = "property_point";

  public static Predicate<AttributeValue> predicateAttributeValue(String attributeValue) {
    // A null value object gives false; otherwise the value text is compared with attributeValue,
    // ignoring case, as in predicateAttribute.
    return t -> Optional.ofNullable(t).map(value -> Objects.compare(value.getValue(), attributeValue, String.CASE_INSENSITIVE_ORDER) == 0).orElse(Boolean.FALSE);
  } // method predicateAttributeValue

  public static TknArt getTknArtFromAttributValue(AttributeValue attributeValue, TknArt defaultTknArt) {
    // A null value goes straight to the default because the comparator cannot take null;
    // attributeValue itself must not be null. Example: "TKN_U.DG" matches TKN_U and gives ST_U,
    // while a value not listed here gives defaultTknArt.
    if (attributeValue.getValue() == null) {
      return defaultTknArt;
    } else if (Objects.compare(attributeValue.getValue(), TKN_O, String.CASE_INSENSITIVE_ORDER) == 0) {
      return TknArt.ST_O;
    } else if (Objects.compare(attributeValue.getValue(), TKN_U, String.CASE_INSENSITIVE_ORDER) == 0) {
      return TknArt.ST_U;
    } else if (Objects.compare(attributeValue.getValue(), TKN_OU, String.CASE_INSENSITIVE_ORDER) == 0) {
      return TknArt.ST_OU;
    } else if (Objects.compare(attributeValue.getValue(), TKN_HT, String.CASE_INSENSITIVE_ORDER) == 0) {
      return TknArt.TR_H;
    } else {
      return defaultTknArt;
    }
  } // method getTknArtFromAttributValue

} // interface AttributeValueConstants
