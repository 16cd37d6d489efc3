/*
 * A tree node holding a parent link, its children and an optional attribute table. Each new node
 * adds itself to its parent, so building nodes top-down forms the tree.
 */
package xml;

import de.belrovo.polish.util.ArrayList;

import java.util.Hashtable;

public final class XmlNode {

	private XmlNode parent;
	private final ArrayList children;
	private Hashtable attributes;

	/**
	 * A node without attributes.
	 */
	public XmlNode(XmlNode parent2, String name, int depth) {
		this(parent2, name, null, depth);
	}

	public XmlNode(XmlNode parent, String name, Hashtable attributes, int depth) {
		this.parent = parent;
		if (parent != null) {
			// Children are added in creation order, so getChild(0) is the first child created
			// under this parent.
			parent.children.add(this);
		}
		this.attributes = attributes;
		children = new ArrayList();
	}

	public final XmlNode getChild(int position) {
		return (XmlNode) children.get(position);
	}

	public final int getChildCount() {
		return children.size();
	}

	public final XmlNode getParent() {
		return parent;
	}

	public final String getAttribute(String key) {
		// A node built without attributes returns null for every key.
		if (attributes == null) {
			return null;
		}
		return (String) attributes.get(key);
	}

}
