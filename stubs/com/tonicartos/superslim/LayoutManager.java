/*
 * Stand-in for SuperSLiM's LayoutManager, which no registry serves: RecyclerView's own
 * GridLayoutManager lays the items out. An item whose section manager is GridSLM takes one column
 * of its column width; any other item (a LinearSLM header, say) takes a whole row.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

public class LayoutManager extends GridLayoutManager {

    private final SparseBooleanArray gridItems = new SparseBooleanArray();

    public LayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return gridItems.get(position) ? 1 : getSpanCount();
            }
        });
    }

    /** Binds each item once to learn its section manager and column width, then lays them out. */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!state.isPreLayout()) {
            detachAndScrapAttachedViews(recycler);
            gridItems.clear();
            int columnWidth = 0;
            for (int i = 0; i < state.getItemCount(); i++) {
                View view = recycler.getViewForPosition(i);
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                if (GridSLM.ID.equals(params.slm)) {
                    gridItems.put(i, true);
                    columnWidth = Math.max(columnWidth, ((GridSLM.LayoutParams) params).columnWidth);
                }
                recycler.recycleView(view);
            }
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // One span count serves every section, taken from the widest GridSLM column width.
            // With 1000 px of room and column widths of 300 and 200, it is 1000 / 300 = 3. With no
            // grid item, or room no wider than a column, it is 1. SuperSLiM's grid works out its
            // columns for each section instead.
            setSpanCount(columnWidth > 0 && width > columnWidth ? width / columnWidth : 1);
            getSpanSizeLookup().invalidateSpanIndexCache();
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        return params instanceof GridSLM.LayoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return GridSLM.LayoutParams.from(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return GridSLM.LayoutParams.from(params);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return GridSLM.LayoutParams.from(super.generateLayoutParams(context, attrs));
    }

    /** What a section manager reads of an item: its manager, section and header display. */
    public static class LayoutParams extends GridLayoutManager.LayoutParams {
        private static final int HEADER_INLINE = 0x01;
        private static final int HEADER_OVERLAY = 0x08;

        /**
         * These fields and firstPosition steer nothing here, since headers are laid out as plain
         * full-width rows, never overlaid as SuperSLiM can do.
         */
        public int headerDisplay = HEADER_INLINE;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;
        String slm = LinearSLM.ID;
        int firstPosition;

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                LayoutParams other = (LayoutParams) source;
                headerDisplay = other.headerDisplay;
                headerStartMarginIsAuto = other.headerStartMarginIsAuto;
                headerEndMarginIsAuto = other.headerEndMarginIsAuto;
                slm = other.slm;
                firstPosition = other.firstPosition;
            }
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        public void setSlm(String slm) {
            this.slm = slm;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
