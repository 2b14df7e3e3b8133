/*
 * Eager singleton that, at deployment, builds one PointStatistics, one HitRatio and one
 * PerformanceMonitor, registers each on the platform MBean server under a fixed name, and
 * unregisters them on shutdown. Application code reports through recordPoint and recordRequest,
 * which forward to those same registered objects, so the values seen in a JMX console follow these
 * calls. init must have finished before either method is called, since until then the fields are
 * null.
 */
package ru.pelrator.web4.mbeans;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;

import java.lang.management.ManagementFactory;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

@Singleton
@Startup
public class MBeanManager {
    private static final Logger logger = Logger.getLogger(MBeanManager.class.getName());
    private MBeanServer mBeanServer;
    private PointStatistics pointStatistics;
    private HitRatio hitRatio;
    private PerformanceMonitor performanceMonitor;
    private ObjectName pointStatsObjectName;
    private ObjectName hitRatioObjectName;
    private ObjectName performanceObjectName;

    @PostConstruct
    public void init() {
        try {
            mBeanServer = ManagementFactory.getPlatformMBeanServer();

            // These objects are made with new, not by the container, so their own @PostConstruct
            // and @PreDestroy methods do not run; registration and removal happen here instead.
            pointStatistics = new PointStatistics();
            hitRatio = new HitRatio();
            performanceMonitor = new PerformanceMonitor();

            pointStatsObjectName = new ObjectName("ru.example.web4:type=PointStatistics");
            hitRatioObjectName = new ObjectName("ru.example.web4:type=HitRatio");
            performanceObjectName = new ObjectName("ru.example.web4:type=PerformanceMonitor");

            // Registration runs in this fixed order; if any call throws, the error is logged and
            // rethrown unchecked, which fails creation of this startup bean.
            mBeanServer.registerMBean(pointStatistics, pointStatsObjectName);
            mBeanServer.registerMBean(hitRatio, hitRatioObjectName);
            mBeanServer.registerMBean(performanceMonitor, performanceObjectName);

            logger.info("MBeans registered successfully");
        } catch (Exception e) {
            logger.severe("Failed to register MBeans: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @PreDestroy
    public void cleanup() {
        try {
            // The null checks cover an init that failed before the server or the names were
            // assigned; errors here are only logged, so shutdown goes on.
            if (mBeanServer != null) {
                if (pointStatsObjectName != null) {
                    mBeanServer.unregisterMBean(pointStatsObjectName);
                }
                if (hitRatioObjectName != null) {
                    mBeanServer.unregisterMBean(hitRatioObjectName);
                }
                if (performanceObjectName != null) {
                    mBeanServer.unregisterMBean(performanceObjectName);
                }
            }
            logger.info("MBeans unregistered successfully");
        } catch (Exception e) {
            logger.severe("Failed to unregister MBeans: " + e.getMessage());
        }
    }

    public void recordPoint(boolean hit) {
        // One call feeds both objects, so the PointStatistics total and the HitRatio click count
        // rise together unless one of them is reset on its own.
        pointStatistics.addPoint(hit);
        hitRatio.recordClick(hit);
    }

    public void recordRequest(long responseTime) {
        performanceMonitor.recordRequest(responseTime);
    }

    /**
     * Returns the registered instance itself, so changes made through it are visible over JMX.
     */
    public PointStatistics getPointStatistics() {
        return pointStatistics;
    }

    public HitRatio getHitRatio() {
        return hitRatio;
    }

    public PerformanceMonitor getPerformanceMonitor() {
        return performanceMonitor;
    }
}
