/*
 * Stand-in for the ExpandableRecyclerView library (com.bignerdranch.android:expandablerecyclerview):
 * the only served version is built on the support library's RecyclerView, which cannot join
 * androidx's. This is the part the app calls: parents with their children flattened into the
 * rows of one RecyclerView, expanded and collapsed by a tap on the parent.
 */
package com.bignerdranch.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** Rows of parents, each followed by its children while it is expanded. */
public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder<P, C>, CVH extends ChildViewHolder<C>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;

    private final List<P> parentList;
    private final Set<P> expanded = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Each row: its parent's position and its child's, -1 for the parent's own row. */
    private final List<int[]> rows = new ArrayList<>();

    public ExpandableRecyclerAdapter(List<P> parentList) {
        this.parentList = parentList;
        expandInitially();
        flatten();
    }

    public List<P> getParentList() {
        return parentList;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    public int getParentViewType(int parentPosition) {
        return TYPE_PARENT;
    }

    public int getChildViewType(int parentPosition, int childPosition) {
        return TYPE_CHILD;
    }

    public boolean isParentViewType(int viewType) {
        return viewType == TYPE_PARENT;
    }

    /** The parents changed: rows again, expansions kept or set back to each parent's initial one. */
    public void notifyParentDataSetChanged(boolean preserveExpansionState) {
        if (!preserveExpansionState) {
            expandInitially();
        }
        flatten();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int flatPosition) {
        int[] row = rows.get(flatPosition);
        return row[1] < 0 ? getParentViewType(row[0]) : getChildViewType(row[0], row[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (!isParentViewType(viewType)) {
            return onCreateChildViewHolder(viewGroup, viewType);
        }
        PVH holder = onCreateParentViewHolder(viewGroup, viewType);
        holder.itemView.setOnClickListener(v -> toggle(holder));
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        int[] row = rows.get(flatPosition);
        P parent = parentList.get(row[0]);
        if (row[1] < 0) {
            ((PVH) holder).expanded = expanded.contains(parent);
            onBindParentViewHolder((PVH) holder, row[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1], parent.getChildList().get(row[1]));
        }
    }

    private void toggle(PVH holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        P parent = parentList.get(rows.get(position)[0]);
        holder.expanded = !expanded.remove(parent);
        if (holder.expanded) {
            expanded.add(parent);
        }
        holder.onExpansionToggled(!holder.expanded);
        flatten();
        notifyDataSetChanged();
    }

    private void expandInitially() {
        expanded.clear();
        for (P parent : parentList) {
            if (parent.isInitiallyExpanded()) {
                expanded.add(parent);
            }
        }
    }

    private void flatten() {
        rows.clear();
        for (int p = 0; p < parentList.size(); p++) {
            rows.add(new int[]{p, -1});
            if (expanded.contains(parentList.get(p))) {
                for (int c = 0; c < parentList.get(p).getChildList().size(); c++) {
                    rows.add(new int[]{p, c});
                }
            }
        }
    }
}
