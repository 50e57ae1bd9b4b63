/*
 * Shows a GridMatrix in a Swing window as one pixel per node, coloured by the node's path type.
 * The window is sized from the matrix when it is built. After that, paint walks every node and
 * draws a 1×1 rectangle in the colour from getColorForPathType. The matrix can be swapped through
 * setGridMatrix, but the window size and the vertical flip still use the height taken from the
 * first matrix.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.debugging;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridMatrix;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridNode;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.PathType;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;

public class GridFrame extends JFrame {

	private static final long serialVersionUID = 9211801810435482311L;
	private GridMatrix gridMatrix;
	private String  title;
	/**
	 * Both defaults are replaced in the constructor by the row and column counts of the matrix.
	 */
	private int heightOfFrame = 1200;
	private int widhtOfFrame = 1200;
	
	public GridFrame(GridMatrix gridMatrix) throws HeadlessException {
		// Rows give the height and columns the width, so the matrix needs at least one row; index
		// [0] fails on an empty array.
		heightOfFrame= gridMatrix.getGridNodes().length;
		widhtOfFrame = gridMatrix.getGridNodes()[0].length;
		setSize(widhtOfFrame, heightOfFrame);
		setLocation(100, 0);
		setBackground(Color.WHITE);
		setGridMatrix(gridMatrix);
		setVisible(true);
	}
	
	/**
	 * Runs the first constructor, which already shows the frame, then moves it to (100,100) and
	 * sets the title.
	 */
	public GridFrame(GridMatrix gridMatrix, String title) throws HeadlessException {
		this(gridMatrix);
		setSize(widhtOfFrame, heightOfFrame);
		setLocation(100, 100);
		setBackground(Color.WHITE);
		setTitle(title);
	}
	
	@Override
	public void paint(Graphics g) {
	  // Draws only the grid on top of the frame's background.
	  paintGrid(gridMatrix, g);
	}
	
	
	private void paintRect(Rectangle2D.Double rectangle, Graphics g){
		int moveX = 50;
		int moveY = 50;
		// Flips the vertical axis so a larger row index is drawn higher up, then shifts everything
		// 50 pixels right and down; row 0 lands at heightOfFrame + 50.
		g.drawRect((int)rectangle.getX()+moveX, heightOfFrame-(int)rectangle.getY()+moveY, (int)rectangle.getWidth(), (int)rectangle.getHeight());
	}
	
	private void paintGrid(GridMatrix gridMatrix, Graphics g){
		 GridNode[][]gridNodes = gridMatrix.getGridNodes();
		 
         for(int i=0; i<gridNodes.length; i++) {
                 for(int j=0; j<gridNodes[i].length; j++) {
                	 GridNode node = gridNodes[i][j];
                	 // Uses the column as x and the row as y.
                	 Rectangle2D.Double rectangle = new Rectangle2D.Double(node.getCoordinate().getJ(), node.getCoordinate().getI(), 1, 1);
                	 Color color = getColorForPathType(node);
                	 g.setColor(color);
                	 paintRect(rectangle, g);
                 }
         }
	}
	
	private Color getColorForPathType(GridNode node){
		PathType type = node.getPathType();
		// All three path kinds draw black, so bends cannot be told apart from straight segments.
		switch (type) {
		case BEND:
			return Color.black;
		case HORIZONTAL:
			return Color.black;
		case VERTICAL:
			return Color.black;
		case NONE:
			return Color.WHITE;
		case NOPATHALLOWED:
			return Color.RED;
		case OCUUPIED_BY_LABEL_OR_PORTAREA:
			return Color.orange;
		case VISITED:
			return Color.green;
		default:
			// Any type not listed yields a null colour.
			return null;
		} 
	}

	/**
	 * @return the gridMatrix
	 */
	public GridMatrix getGridMatrix() {
		return gridMatrix;
	}

	/**
	 * @param gridMatrix the gridMatrix to set
	 */
	public void setGridMatrix(GridMatrix gridMatrix) {
		this.gridMatrix = gridMatrix;
	}

	/* (non-Javadoc)
	 * @see java.awt.Frame#getTitle()
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/* (non-Javadoc)
	 * @see java.awt.Frame#setTitle(java.lang.String)
	 */
	@Override
	public void setTitle(String title) {
		// Keeps its own copy of the title and also passes it to the frame, so getTitle returns the
		// field.
		this.title = title;
		super.setTitle(this.title);
	}

}
