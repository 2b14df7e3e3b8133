/*
 * Management interface for PerformanceMonitor; JMX shows the getters as read-only attributes and
 * the other methods as operations that can be invoked.
 */
package ru.pelrator.web4.mbeans;

public interface PerformanceMonitorMBean {
    long getUsedMemoryMB();
    double getMemoryUsagePercentage();
    long getRequestCount();
    double getAverageResponseTime();
    void recordRequest(long responseTimeMs);
    void triggerGC();
    void simulateMemoryLeak();
    void clearMemoryLeak();
}
