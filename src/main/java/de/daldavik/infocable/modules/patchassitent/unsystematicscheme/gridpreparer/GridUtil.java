/*
 * Static helpers that give the next grid coordinate, one step away from a port group's source or
 * area side. Both step toward row i-1 for TOP, i+1 for BOTTOM, column j-1 for LEFT and j+1 for
 * RIGHT. They return null for any other area value.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.gridpreparer;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;

public class GridUtil {
	

	/**
	 * Same steps as the private source-side method in GridPreparer.
	 */
	public static Coordinate calculateNeighbourCoordinateForSource(PortGroup portGroup, Coordinate coordinate) {
		if(portGroup.getAreaOfSource() == Area.TOP){
			return new Coordinate( coordinate.getI()-1 , coordinate.getJ());
		}else if(portGroup.getAreaOfSource() == Area.BOTTOM){
			return new Coordinate( coordinate.getI()+1 , coordinate.getJ());
		}else if(portGroup.getAreaOfSource() == Area.LEFT){
			return new Coordinate( coordinate.getI() , coordinate.getJ()-1);
		}else if(portGroup.getAreaOfSource() == Area.RIGHT){
			return new Coordinate(coordinate.getI() , coordinate.getJ()+1);
		}
		return null;
	}
	
	
	   /**
	    * Reads getArea but steps in the source direction, which is opposite to the private target
	    * walk in GridPreparer.
	    */
	   public static Coordinate calculateNeighbourCoordinateForArea(PortGroup PortGroup, Coordinate coordinate) {
			if(PortGroup.getArea() == Area.TOP){
				return new Coordinate( coordinate.getI()-1 , coordinate.getJ());
			}else if(PortGroup.getArea() == Area.BOTTOM){
				return new Coordinate( coordinate.getI()+1 , coordinate.getJ());
			}else if(PortGroup.getArea() == Area.LEFT){
				return new Coordinate( coordinate.getI() , coordinate.getJ()-1);
			}else if(PortGroup.getArea() == Area.RIGHT){
				return new Coordinate(coordinate.getI() , coordinate.getJ()+1);
			}
			return null;
		}
}
