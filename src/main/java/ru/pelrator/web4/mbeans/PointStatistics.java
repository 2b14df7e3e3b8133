/*
 * Counts recorded points as total, hit and missed. Each time the running total reaches a multiple
 * of five, it stores a message and emits a JMX notification of type pointCount to listeners
 * registered through the inherited NotificationBroadcasterSupport. When the container creates it,
 * init publishes this instance on the platform MBean server. reset clears the counts and the
 * stored message.
 */
package ru.pelrator.web4.mbeans;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.Singleton;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Singleton that counts hit and missed points and broadcasts a notification every fifth point;
 * MBeanManager registers its own instance under the PointStatistics name.
 */
@Singleton
public class PointStatistics extends NotificationBroadcasterSupport implements PointStatisticsMBean {
    private final AtomicLong totalPoints = new AtomicLong(0);
    private final AtomicLong hitPoints = new AtomicLong(0);
    private final AtomicLong missedPoints = new AtomicLong(0);
    /**
     * Holds the text of the latest notification; it is empty until the fifth point and again after
     * reset.
     */
    private volatile String lastNotification = "";
    /**
     * Sequence number for outgoing notifications; it starts at 0 and reset leaves it as is, so
     * numbering goes on after a reset.
     */
    private long sequenceNumber = 0;

    @PostConstruct
    public void init() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("ru.example.web4:type=PointStatistics");
            mBeanServer.registerMBean(this, objectName);
        } catch (Exception e) {
            throw new RuntimeException("Failed to register PointStatistics MBean", e);
        }
    }

    @PreDestroy
    public void cleanup() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("ru.example.web4:type=PointStatistics");
            mBeanServer.unregisterMBean(objectName);
        } catch (Exception ignored) {
        }
    }

    @Override
    public long getTotalPointsCount() {
        return totalPoints.get();
    }

    @Override
    public long getMissedPointsCount() {
        return missedPoints.get();
    }

    @Override
    public long getHitPointsCount() {
        return hitPoints.get();
    }

    @Override
    public void addPoint(boolean hit) {
        // Using the value returned by incrementAndGet means each total is returned to exactly one
        // call, so each multiple of five triggers at most one notification, even with concurrent
        // callers.
        long total = totalPoints.incrementAndGet();
        if (hit) {
            hitPoints.incrementAndGet();
        } else {
            missedPoints.incrementAndGet();
        }

        // Totals of 5, 10 and 15 notify; after a reset the count starts again, so the next
        // notification comes at the fifth new point.
        if (total % 5 == 0) {
            String message = "Point count reached multiple of 5: " + total + " points";
            lastNotification = message;
            Notification notification = new Notification(
                "pointCount", this, sequenceNumber++, System.currentTimeMillis(), message
            );
            sendNotification(notification);
        }
    }

    @Override
    public void reset() {
        // The counters are zeroed one by one, not atomically as a group.
        totalPoints.set(0);
        hitPoints.set(0);
        missedPoints.set(0);
        lastNotification = "";
    }

    @Override
    public String getLastNotification() {
        return lastNotification;
    }
}
