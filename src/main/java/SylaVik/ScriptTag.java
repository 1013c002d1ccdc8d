package SylaVik;

/** rsb:script (and rsb:first): runs the tags within; a nested rsb:script only for its method. */
class ScriptTag implements Includable {
	protected TagAttributes node;

	ScriptTag(TagAttributes node) {
		this.node = node;
	}

	public void evaluate(ExecutionContext context) throws ConnectorException {
		String method = node.getAttribute("method");
		if (node.getParent() != null && method != null && !method.equalsIgnoreCase(context.method)) return;
		runChildren(context, node, -1, -1);
	}

	/** Runs the children of the node; rsb:first only at index 0, rsb:last only at the last index. */
	static void runChildren(ExecutionContext context, TagAttributes node, int index, int last) throws ConnectorException {
		int depth = context.getScopeDepth();
		for (int i = 0; i < node.getChildCount(); i++) {
			TagAttributes child = node.getChild(i);
			if (child.handler == null) continue;
			String name = child.getName().toLowerCase();
			if ((name.equals("first") && index != 0) || (name.equals("last") && index != last)) continue;
			context.checkCancelled();
			context.setPosition(child.position);
			child.handler.evaluate(context);
			context.restoreScope(depth);
		}
	}
}
