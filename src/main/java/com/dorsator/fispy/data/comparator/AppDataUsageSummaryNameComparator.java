/*
 * Declares an empty class with no fields or methods.
 */
package com.dorsator.fispy.data.comparator;

public class AppDataUsageSummaryNameComparator {
}
