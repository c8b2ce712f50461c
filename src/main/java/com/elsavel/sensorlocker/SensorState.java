/*
 * Proximity readings are reduced to these two states for gesture detection.
 */
package com.elsavel.sensorlocker;

public enum SensorState {
    CLOSE, FAR
}
