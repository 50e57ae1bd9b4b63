/*
 * Caches path way sections by id, and line styles in two maps: one keyed by style id and a
 * deprecated one keyed by symbol text. Sections follow the get-or-create pattern, while line
 * styles are only put, looked up and removed. Separate put methods fill the two style maps, so a
 * style is reachable by symbol only if putLineStyleNoStyId was also called, and removing it from
 * one map leaves the other untouched.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class PathWayFactory extends IfcaFactory {
	
	private Map<Long, PathWaySection> pathWaySectionMap = null;
	private Map<Long, LineStyle> lineStyleIdMap = null;
	@Deprecated
	private Map<String, LineStyle> lineStyleMap = null;
	
	public PathWayFactory(IfcaDatabase database) {
		super(database);
	}

	@Override
	protected void clear() {
		super.clear();
		// Stream.of accepts the maps that are still null, and the filter skips them.
		Stream.of(pathWaySectionMap, lineStyleIdMap, lineStyleMap).filter(Objects::nonNull).forEach(Map::clear);
	}
	
	public PathWaySection getPathWaySection(long traId) {
		return Optional.ofNullable(pathWaySectionMap).map(map -> map.get(traId)).orElse(null);
	}
	

	public void putPathWaySection(PathWaySection pathWaySection) {
		if (Objects.isNull(pathWaySectionMap)) {
			pathWaySectionMap = new HashMap<>(2);
		}
		pathWaySectionMap.put(pathWaySection.getId(), pathWaySection);
	}
	
	public PathWaySection removePathWaySection(long traId) {
		return Optional.ofNullable(pathWaySectionMap).map(map -> map.remove(traId)).orElse(null);
	}
	
	public PathWaySection createPathWaySection(long traId, PathWay pathWay, Tkn tkn1, Tkn tkn2) {
		return Optional.ofNullable(getPathWaySection(traId)).orElseGet(() -> {
			PathWaySection pathWaySection = new PathWaySection(traId, pathWay, tkn1, tkn2);
			putPathWaySection(pathWaySection);
			return pathWaySection;
		});
	}
	
	public LineStyle getLineStyle(long styId) {
		return Optional.ofNullable(lineStyleIdMap).map(map -> map.get(styId)).orElse(null);
	}
	
	@Deprecated
	public LineStyle getLineStyleNoStyId(String symbol) {
		// Tries the exact symbol first. On a miss, if the symbol lacks the suffix, it retries with
		// .dg appended: "duct" misses, so "duct.dg" is tried, while a miss on "duct.dg" itself
		// returns null.
		return Optional.ofNullable(lineStyleMap).map(map -> {
			return Optional.ofNullable(map.get(symbol)).orElseGet(() -> {
				// retry with the ".dg" extension appended
				if (!symbol.endsWith(".dg")) {
					return map.get(symbol + ".dg");
				}
				return null;
			});
		}).orElse(null);
	}	
	
	public void putLineStyle(LineStyle lineStyle) {
        long sty_id = lineStyle.getId();
        // A style whose symbol is null or empty is not stored at all, even though the key here is
        // the id.
        Optional.ofNullable(lineStyle.getSymbol())
                .filter(symbol -> symbol.length() > 0)
                .ifPresent(symbol -> {
                    if (Objects.isNull(lineStyleIdMap)) {
                        lineStyleIdMap = new HashMap<>(2);
                    }
                    lineStyleIdMap.put(sty_id, lineStyle);
                });
    }

    @Deprecated
    public void putLineStyleNoStyId(LineStyle lineStyle) {
		Optional.ofNullable(lineStyle.getSymbol())
				.filter(symbol -> symbol.length() > 0)
				.ifPresent(symbol -> {
					if (Objects.isNull(lineStyleMap)) {
						lineStyleMap = new HashMap<>(2);
					}
					lineStyleMap.put(symbol, lineStyle);
				});
	}

	/**
	 * Removes only from the id map; an entry for the same style in the symbol map stays.
	 */
	public LineStyle removeLineStyle(long sty_id) {
        return Optional.ofNullable(lineStyleIdMap).map(map -> map.remove(sty_id)).orElse(null);
    }

    @Deprecated
    public LineStyle removeLineStyleNoStyId(String symbol) {
        return Optional.ofNullable(lineStyleMap).map(map -> map.remove(symbol)).orElse(null);
    }

}
