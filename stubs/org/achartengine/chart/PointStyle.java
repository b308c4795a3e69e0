/*
 * Stand-in for AChartEngine's PointStyle: the shape of a series' points.
 */
package org.achartengine.chart;

/**
 * The library's enum has more shapes than CIRCLE.
 */
public enum PointStyle {
    CIRCLE
}
