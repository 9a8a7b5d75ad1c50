/*
 * Read-only contract for a tree entry: its name, path, size, priority, state flags, parent,
 * children and source Group.
 */
package unnamed;

import java.util.Collection;

public interface Node {
	int getPriority();
	Group getSource();
	String getName();
	boolean isActive();
	ListItem getParent();
	long getSize();
	boolean isLocked();
	String getPath();
	boolean isHidden();
	Collection<ListItem> getChildren();
}
