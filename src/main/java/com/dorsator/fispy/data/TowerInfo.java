package com.dorsator.fispy.data;

/**
 * Base of the per-technology tower records.
 */
public class TowerInfo {
}
