/*
 * Stand-in for the ExpandableRecyclerView library's parent model (see ExpandableRecyclerAdapter).
 */
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

/** A row whose children show below it while it is expanded. */
public interface Parent<C> {

    List<C> getChildList();

    boolean isInitiallyExpanded();
}
