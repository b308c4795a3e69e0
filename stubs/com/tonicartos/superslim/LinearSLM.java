/*
 * Stand-in for SuperSLiM's linear section manager, which no registry serves: its id. An item with
 * it takes a whole row in the stand-in LayoutManager.
 */
package com.tonicartos.superslim;

public class LinearSLM {

    public static final String ID = "linear";
}
