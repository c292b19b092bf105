/*
 * Stand-in for the ExpandableRecyclerView library's child holder (see ExpandableRecyclerAdapter).
 */
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The holder of a child row. */
public class ChildViewHolder<C> extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
