/*
 * The script tag handler for rsb:last. Construction checks that its parent tag is rsb:call or
 * rsb:enum and that it has no attributes, and throws ParseException otherwise. Evaluation runs its
 * child tags in order inside a new scope.
 */
package SylaVik;

import java.util.Enumeration;

public class RsbLastNode
  implements Includable
{
  private TagAttributes node;
  
  public RsbLastNode(TagAttributes node)
    throws ParseException
  {
    this.node = node;
    TagChecks.requireParent(this.node.getParent());
    if ((!(this.node.getParent().handler instanceof CallTag)) && (!(this.node.getParent().handler instanceof EnumTag))) {
      throw new ParseException("rsb:last", "rsb:last can only be within rsb:call or rsb:enum.", this.node);
    }
    if ((node.attributes != null) && (node.attributes.size() != 0)) {
      throw new ParseException("rsb:last", "rsb:last should not have any attributes.", this.node);
    }
  }
  
  public void evaluate(ExecutionContext context)
    throws ConnectorException
  {
    // Saves the depth so that restoreScope removes the scope opened here along with any scopes the
    // children leave open.
    int depth = context.getScopeDepth();
    context.beginScope();
    context.setPosition(this.node.position);
    Enumeration children = this.node.getChildren().elements();
    while (children.hasMoreElements())
    {
      Includable child = ((TagAttributes)children.nextElement()).handler;
      if (child != null) {
        child.evaluate(context);
      }
    }
    context.restoreScope(depth);
  }
}
