/*
 * Management interface of PointStatistics; JMX maps its getters to attributes and addPoint and
 * reset to operations.
 */
package ru.pelrator.web4.mbeans;

public interface PointStatisticsMBean {
    long getTotalPointsCount();
    long getMissedPointsCount();
    long getHitPointsCount();
    void addPoint(boolean hit);
    void reset();
    String getLastNotification();
}
