/*
 * Stand-in for the ExpandableRecyclerView library's parent holder (see ExpandableRecyclerAdapter).
 */
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

/** The holder of a parent row: a tap on it expands or collapses the parent. */
public class ParentViewHolder<P extends Parent<C>, C> extends RecyclerView.ViewHolder {

    boolean expanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Called after a tap expanded or collapsed the parent: expanded tells whether it was expanded before. */
    public void onExpansionToggled(boolean expanded) {
    }
}
