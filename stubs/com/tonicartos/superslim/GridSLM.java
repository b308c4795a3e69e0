/*
 * Stand-in for SuperSLiM's grid section manager, which no registry serves: its id and the layout
 * parameters that carry a column width. The stand-in LayoutManager does the layout.
 */
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {

    public static final String ID = "grid";

    public static class LayoutParams extends LayoutManager.LayoutParams {
        int columnWidth;

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                columnWidth = ((LayoutParams) source).columnWidth;
            }
        }

        public static LayoutParams from(ViewGroup.LayoutParams source) {
            return new LayoutParams(source);
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
