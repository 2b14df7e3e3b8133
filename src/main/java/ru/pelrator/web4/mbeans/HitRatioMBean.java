/*
 * Management interface; JMX exposes its getters as read-only attributes and its other methods as
 * operations.
 */
package ru.pelrator.web4.mbeans;

public interface HitRatioMBean {
    double getHitRatioPercentage();
    long getTotalClicks();
    long getSuccessfulHits();
    void recordClick(boolean hit);
    void reset();
    double getAverageHitsPerMinute();
}
