package de.daldavik.infocable.geom.oda.file;

import com.opendesign.td.SaveType;

import de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * The enumeration to construct {@link OdaFileFilter} instances and to get detail information
 * (extension, description, {@link SaveType}) about the instance.
 *
 */
public enum OdaFileFilter {

  /**
   * Enum order matters: removeExtension strips the extension of the first matching constant.
   */
  PDF_VIEW(SaveType.kUnknown, "pdf", "PDF files (*.pdf)", "f4db4d15-6e93-4ba9-a4de-deb97db79d5c", "6f814cb6-a35f-4010-9842-a7ca75587b3e"),
  PDF_FENCE(SaveType.kUnknown, "pdf", "PDF files (*.pdf)", "0e37875e-d184-486f-a255-af2b3f30ed40", "d892b423-1063-4591-9899-068233ebfd0f"),
  DXF(SaveType.kDxf, "dxf", "DXF files (*.dxf)", "ce0e6270-d56b-4e9d-b428-bc12357d9c61", "12158b7c-947c-453f-9508-7cf9b4a216ba"),
  DWG(SaveType.kDwg, "dwg", "DWG files (*.dwg)", "78949deb-5649-4f1f-bc78-c88aa09b585b", "ab66515d-5c21-4a10-9c25-1ac719905e6d"),
  DGN(SaveType.kUnknown, "dgn", "DGN files (*.dgn)", "6ff7754a-684b-4c6f-a1d2-f6947eaf3432", "2fb488d1-6090-451d-a1b3-f5842493c225"),
  SVG(SaveType.kUnknown, "svg", "SVG files (*.svg)", "3ad0d10a-8ebe-49be-8955-afeabe01b361", "4d17fa00-4112-41d5-80d1-cfbbdb83f07f");

  private final OdaFileFilterImpl odaFileFilterImpl;
  private final String resourceKey;
  private final String ttResourceKey;
  /**
   * Compiled lazily and cached; not synchronised, so concurrent first calls may compile it twice,
   * with equal results.
   */
  private Pattern pattern;

  private OdaFileFilter(final SaveType saveType, final String extension, final String description, final String resourceKey, final String ttResourceKey) {
    this.odaFileFilterImpl = new OdaFileFilterImpl(saveType, extension, description);
    this.resourceKey = resourceKey;
    this.ttResourceKey = ttResourceKey;
  }
  
  public SaveType getSaveType() {
    return this.getFileFilter().getSaveType();
  }

  public String getDescription() {
    return this.getFileFilter().getDescription();
  }

  public String getExtension() {
    return this.getFileFilter().getExtension();
  }

  OdaFileFilterImpl getFileFilter() {
    return this.odaFileFilterImpl;
  }

  /**
   * Returns the {@code filePath} without an extension of OdaFileFilter instances. <br/>
   * Removes the file extension, if a {@link OdaFileFilter} instance fits the given {@code filePath}.
   * 
   * @param filePath the given filepath
   * 
   * @return the {@code filePath} without an extension of {@link OdaFileFilter} instances or
   *         {@code filePath} if no instance fits the {@code filePath}.
   * 
   * @throws NullPointerException if the given filePath is {@code null}.
   */
  public static String removeExtension(final String filePath) {
    // Example: "a.b.DXF" matches DXF case-insensitively and gives "a.b"; "a.txt" is returned
    // unchanged.
    return Arrays.stream(values())
                 .filter(value -> value.isFile(filePath))
                 .findFirst()
                 .map(value -> value.getPattern().matcher(filePath).replaceFirst(""))
                 .orElse(filePath);          
  }
  
  private boolean isFile(final String filePath) {
    return getPattern().matcher(filePath).find();
  }

  private Pattern getPattern() {
    if (Objects.isNull(this.pattern)) {
      // The extension is anchored at the end, and the dot is escaped so it matches only a literal
      // dot.
      this.pattern = Pattern.compile("\\." + getExtension() + "$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
    return this.pattern;
  }

  /**
   * @return a localized text to select actions of a button in context of menu bar, toolbar or a popup menu.
   */
  public String getText() {
    return OdaExportResourceUtil.getString(this.resourceKey);
  }

  /**
   * @return a localized tooltip text for buttons in context of menu bar, toolbar or a popup menu.
   */
  public String getTooltipText() {
    return OdaExportResourceUtil.getString(this.ttResourceKey);
  }
}
