/*
 * Free text node for port texts; it only adds a clone that wraps the same PortFreeTextDbObject in
 * a new node.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.free;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;

public class J2DPortFreeTextElementNode extends J2DAbstractFreeTextElementNode
{
  public J2DPortFreeTextElementNode( PortFreeTextDbObject portFreeTextElement )
  {
    super( portFreeTextElement );
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException
  {
    // Builds a new node from the same db object rather than copying this node's state.
    return new J2DPortFreeTextElementNode( ( PortFreeTextDbObject ) getInstance() );
  }
}
