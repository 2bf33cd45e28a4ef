/*
 * Stand-in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), which no
 * registry here serves: only the members the app calls.
 */
package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Told the two thumb values whenever they change.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
