/*
 * Stand-in for the sectioned RecyclerView adapter library (served only on the old support
 * library): an adapter whose rows are grouped in sections, each led by a header row (view type
 * -2); item rows get view type -1 unless the subclass gives another.
 */
package com.afollestad.sectionedrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    private boolean showHeadersForEmptySections;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded);

    public abstract void onBindFooterViewHolder(SectionedViewHolder holder, int section);

    public abstract void onBindViewHolder(SectionedViewHolder holder, int section, int relativePosition, int absolutePosition);

    public final void shouldShowHeadersForEmptySections(boolean show) {
        showHeadersForEmptySections = show;
        notifyDataSetChanged();
    }

    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return VIEW_TYPE_ITEM;
    }

    /** The section of a position and its place in it; -1 is the section's header. */
    private int[] locate(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getItemCount(section);
            if (count == 0 && !showHeadersForEmptySections) continue;
            if (position <= count) return new int[]{section, position - 1};
            position -= count + 1;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public final int getItemCount() {
        int total = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getItemCount(section);
            if (count > 0 || showHeadersForEmptySections) total += count + 1;
        }
        return total;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? VIEW_TYPE_HEADER : getItemViewType(at[0], at[1], position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder((SectionedViewHolder) holder, at[0], true);
        } else {
            onBindViewHolder((SectionedViewHolder) holder, at[0], at[1], position);
        }
    }
}
