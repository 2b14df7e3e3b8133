/*
 * Keeps two atomic counters, for clicks and for hits, plus a start time, and works out a hit
 * percentage and a per-minute hit rate from them on every read. When the container creates it,
 * init publishes this instance on the platform MBean server and cleanup removes it. reset zeroes
 * both counters and restarts the clock.
 */
package ru.pelrator.web4.mbeans;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.Singleton;

import java.lang.management.ManagementFactory;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Singleton that counts clicks and hits; MBeanManager registers its own instance under the HitRatio
 * name.
 */
@Singleton
public class HitRatio implements HitRatioMBean {
    private final AtomicLong totalClicks = new AtomicLong(0);
    private final AtomicLong successfulHits = new AtomicLong(0);
    /**
     * Volatile so that a reset on one thread is seen by getAverageHitsPerMinute on another; it
     * starts at construction, not at registration.
     */
    private volatile LocalDateTime startTime = LocalDateTime.now();


    @PostConstruct
    public void init() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("ru.example.web4:type=HitRatio");
            // Any registration failure, such as the name already being taken, is rethrown
            // unchecked, so creation of the bean fails.
            mBeanServer.registerMBean(this, objectName);
        } catch (Exception e) {
            throw new RuntimeException("Failed to register HitRatio MBean", e);
        }
    }

    @PreDestroy
    public void cleanup() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("ru.example.web4:type=HitRatio");
            mBeanServer.unregisterMBean(objectName);
        } catch (Exception ignored) {
        }
    }

    @Override
    public double getHitRatioPercentage() {
        long total = totalClicks.get();
        // With no clicks the ratio is 0.0 instead of a division by zero; otherwise 3 hits out of 4
        // clicks gives 75.0.
        if (total == 0) return 0.0;
        return (successfulHits.get() * 100.0) / total;
    }

    @Override
    public long getTotalClicks() {
        return totalClicks.get();
    }

    @Override
    public long getSuccessfulHits() {
        return successfulHits.get();
    }

    @Override
    public void recordClick(boolean hit) {
        totalClicks.incrementAndGet();
        if (hit) {
            successfulHits.incrementAndGet();
        }
    }

    @Override
    public void reset() {
        totalClicks.set(0);
        successfulHits.set(0);
        startTime = LocalDateTime.now();
    }

    @Override
    public double getAverageHitsPerMinute() {
        // Counts whole minutes only, truncated: 30 hits after 3 min 59 s counts as 3 minutes and
        // gives 10.0 per minute.
        long minutes = ChronoUnit.MINUTES.between(startTime, LocalDateTime.now());
        // Under one minute the raw hit count is returned instead of dividing by zero.
        if (minutes == 0) return successfulHits.get();
        return (double) successfulHits.get() / minutes;
    }
}
