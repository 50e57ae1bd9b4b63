/*
 * Concrete instance text node; it only supplies a clone that wraps the same InstanceTextDbObject
 * in a new node.
 */
package de.daldavik.infocable.geom.j2d.model.node.text.instance;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;

public class J2DInstanceTextElementNode extends J2DAbstractInstanceTextElementNode
{
  public J2DInstanceTextElementNode( InstanceTextDbObject instanceTextElement )
  {
    super( instanceTextElement );
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException
  {
    // A new node is constructed around the same db object instead of using super.clone.
    return new J2DInstanceTextElementNode( ( InstanceTextDbObject ) getInstance() );
  }
}
