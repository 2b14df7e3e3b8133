/*
 * Reports JVM heap usage, read live from the platform MemoryMXBean, and keeps a running count and
 * sum of request times to give an average. It also offers operations to request garbage collection
 * and to fill or empty a bounded in-memory queue of strings, which moves the heap readings. When
 * the container creates it, init publishes this instance on the platform MBean server. The
 * counters are atomic, while the queue methods are synchronized on the instance.
 */
package ru.pelrator.web4.mbeans;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.Singleton;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Singleton that reports heap usage and request timings; MBeanManager registers its own instance
 * under the PerformanceMonitor name.
 */
@Singleton
public class PerformanceMonitor implements PerformanceMonitorMBean {
    private final AtomicLong requestCount = new AtomicLong(0);
    private final AtomicLong totalResponseTime = new AtomicLong(0);
    /**
     * An ArrayDeque is not thread-safe on its own; every access goes through the synchronized
     * methods below, and its size is capped at MAX_CACHE_SIZE.
     */
    private final Queue<String> memoryLeakSimulation = new ArrayDeque<>();
    private static final int MAX_CACHE_SIZE = 10000;

    @PostConstruct
    public void init() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("ru.example.web4:type=PerformanceMonitor");
            mBeanServer.registerMBean(this, objectName);
        } catch (Exception e) {
            throw new RuntimeException("Failed to register PerformanceMonitor MBean", e);
        }
    }

    @PreDestroy
    public void cleanup() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName("ru.example.web4:type=PerformanceMonitor");
            mBeanServer.unregisterMBean(objectName);
        } catch (Exception ignored) {
        }
    }

    @Override
    public long getUsedMemoryMB() {
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        // Integer division truncates to whole mebibytes: 1,572,864 used bytes reports 1.
        return memoryBean.getHeapMemoryUsage().getUsed() / (1024 * 1024);
    }

    @Override
    public double getMemoryUsagePercentage() {
        MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
        long used = memoryBean.getHeapMemoryUsage().getUsed();
        long max = memoryBean.getHeapMemoryUsage().getMax();
        // getMax returns -1 when the heap limit is undefined, so a max of zero or less yields 0.0
        // instead of a negative or infinite percentage.
        if (max <= 0) return 0.0;
        return (used * 100.0) / max;
    }

    @Override
    public long getRequestCount() {
        return requestCount.get();
    }

    @Override
    public double getAverageResponseTime() {
        long requests = requestCount.get();
        if (requests == 0) return 0.0;
        // Zero requests gives 0.0; otherwise requests of 100 and 300 give a sum of 400 over 2,
        // which is 200.0.
        return (double) totalResponseTime.get() / requests;
    }

    @Override
    public void recordRequest(long responseTimeMs) {
        requestCount.incrementAndGet();
        totalResponseTime.addAndGet(responseTimeMs);
    }

    @Override
    public void triggerGC() {
        // This is only a request; the JVM may run a collection or ignore it.
        System.gc();
    }

    @Override
    public synchronized void simulateMemoryLeak() {
        // Each call adds 1000 entries. Once 10 calls have filled the queue to 10000, each further
        // offer first polls the oldest entry, so an eleventh call replaces the 1000 oldest and the
        // size stays at 10000.
        for (int i = 0; i < 1000; i++) {
            if (memoryLeakSimulation.size() >= MAX_CACHE_SIZE) {
                memoryLeakSimulation.poll();
            }
            memoryLeakSimulation.offer("Data entry " + i + " at " + System.currentTimeMillis());
        }
    }

    @Override
    public synchronized void clearMemoryLeak() {
        // Drops all the references so the strings can be collected; heap use falls only after a
        // later collection.
        memoryLeakSimulation.clear();
    }
}
