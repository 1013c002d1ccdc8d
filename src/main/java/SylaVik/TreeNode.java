package SylaVik;

import java.util.Vector;

/** A node of a tree of named values: its name, parent and children. */
class TreeNode {
	String name = "";
	TreeNode parent;
	Vector children = new Vector();
}
