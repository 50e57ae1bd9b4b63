/*
 * Picks the extreme node of a list of port nodes by one of four bound values and turns it into a
 * coordinate. Each value method calls the matching finder, which streams the list and takes the
 * min or max by that bound. It then reads the same bound from the node it found: smallest left
 * bound, largest right bound, smallest lower bound or largest upper bound. An empty list leaves
 * the stream's min or max empty, so orElseThrow raises NoSuchElementException from every method.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

public class J2DServerPortNodeUtil {
	
	/**
	 * Example: left bounds 40, 10 and 25 select the node at 10, so the result is 10.
	 */
	public static <T extends J2DServerPortNode>  double calculateMinX(List<T> portNodes) {
		J2DServerPortNode nodeMinX = calculateMostLeftNode(portNodes);
		return nodeMinX.getLeftBoundsOfNode();
	}

	public static <T extends J2DServerPortNode> J2DServerPortNode calculateMostLeftNode(List<T> portNodes) {
		return portNodes.stream() 
					.min(Comparator.comparing(J2DServerPortNode::getLeftBoundsOfNode)) .orElseThrow(NoSuchElementException::new);
	}

	public static <T extends J2DServerPortNode> double calculateMaxX(List<T> portNodes) {
		J2DServerPortNode nodeMaxX = calculateMostRightNode(portNodes);
		return nodeMaxX.getRightBoundsOfNode();
	}
	

	public static <T extends J2DServerPortNode> J2DServerPortNode calculateMostRightNode(List<T> portNodes) {
		return portNodes.stream() 
					.max(Comparator.comparing(J2DServerPortNode::getRightBoundsOfNode)) .orElseThrow(NoSuchElementException::new);
	}

	public static <T extends J2DServerPortNode> double calculateMinY(List<T> portNodes) {
		J2DServerPortNode nodeMinY = calculateMostLowerNode(portNodes);
		return nodeMinY.getLowerBoundsOfNode();
	}

	public static <T extends J2DServerPortNode> J2DServerPortNode calculateMostLowerNode(List<T> portNodes) {
		return portNodes.stream()
				.min(Comparator.comparing(J2DServerPortNode::getLowerBoundsOfNode)) .orElseThrow(NoSuchElementException::new);
	}

	public static <T extends J2DServerPortNode> double calculateMaxY(List<T> portNodes) {
		J2DServerPortNode nodeMaxY = calculateMostUpperNode(portNodes);
		return nodeMaxY.getUpperBoundsOfNode();
	}

	public static <T extends J2DServerPortNode> J2DServerPortNode calculateMostUpperNode(List<T> portNodes){
		return portNodes.stream()
				.max(Comparator.comparing(J2DServerPortNode::getUpperBoundsOfNode)) .orElseThrow(NoSuchElementException::new);
	}

}
