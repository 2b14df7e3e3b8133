/*
 * Tests MBeanManager against the JVM's platform MBean server. Each test gets a new manager whose
 * init registers three MBeans under fixed names, and cleanup unregisters them so the next test can
 * register them again. Points and request times go in through the manager's methods and are read
 * back, or reset, by ObjectName through the server, as an outside JMX client would do.
 */
package ru.pelrator.web4.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MBeanManagerTest {
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private final MBeanManager manager = new MBeanManager();
    private ObjectName pointStatistics;
    private ObjectName hitRatio;
    private ObjectName performanceMonitor;

    @BeforeEach
    void init() throws Exception {
        pointStatistics = new ObjectName("ru.example.web4:type=PointStatistics");
        hitRatio = new ObjectName("ru.example.web4:type=HitRatio");
        performanceMonitor = new ObjectName("ru.example.web4:type=PerformanceMonitor");
        manager.init();
    }

    @AfterEach
    void cleanup() {
        // In the registration test cleanup has already run, so this call repeats it on names that
        // are no longer registered.
        manager.cleanup();
    }

    @Test
    void registersTheThreeNamesUntilCleanup() {
        assertTrue(server.isRegistered(pointStatistics));
        assertTrue(server.isRegistered(hitRatio));
        assertTrue(server.isRegistered(performanceMonitor));
        manager.cleanup();
        assertFalse(server.isRegistered(pointStatistics));
        assertFalse(server.isRegistered(hitRatio));
        assertFalse(server.isRegistered(performanceMonitor));
    }

    @Test
    void recordPointUpdatesPointStatisticsAndHitRatio() throws Exception {
        manager.recordPoint(true);
        manager.recordPoint(false);
        manager.recordPoint(true);
        manager.recordPoint(true);

        // Counts come back as boxed Long, so the expected values are long literals.
        assertEquals(4L, server.getAttribute(pointStatistics, "TotalPointsCount"));
        assertEquals(3L, server.getAttribute(pointStatistics, "HitPointsCount"));
        assertEquals(1L, server.getAttribute(pointStatistics, "MissedPointsCount"));
        assertEquals(4L, server.getAttribute(hitRatio, "TotalClicks"));
        assertEquals(3L, server.getAttribute(hitRatio, "SuccessfulHits"));
        // Three hits out of four clicks give 3 / 4 × 100 = 75.0.
        assertEquals(75.0, server.getAttribute(hitRatio, "HitRatioPercentage"));
    }

    @Test
    void notifiesEveryFifthPointAgainAfterReset() throws Exception {
        List<String> messages = new ArrayList<>();
        server.addNotificationListener(pointStatistics,
                (notification, handback) -> messages.add(notification.getMessage()), null, null);
        // i % 2 == 0 gives true, false, true, false: four points, one short of the first multiple
        // of five.
        for (int i = 0; i < 4; i++) {
            manager.recordPoint(i % 2 == 0);
        }
        assertEquals(List.of(), messages);
        manager.recordPoint(true);
        String fifth = "Point count reached multiple of 5: 5 points";
        assertEquals(List.of(fifth), messages);
        assertEquals(fifth, server.getAttribute(pointStatistics, "LastNotification"));

        // After reset the next notification again reports 5 points, which shows the count
        // restarted from zero rather than continuing towards 10.
        server.invoke(pointStatistics, "reset", null, null);
        assertEquals("", server.getAttribute(pointStatistics, "LastNotification"));
        for (int i = 0; i < 5; i++) {
            // All five points are misses, yet they still trigger the notification, so it follows
            // the total count and not the hits.
            manager.recordPoint(false);
        }
        assertEquals(List.of(fifth, fifth), messages);
    }

    @Test
    void ratiosAndAveragesStartAtZeroAndAverageRecordedTimes() throws Exception {
        // Both values are checked before any data, when their denominators are zero.
        assertEquals(0.0, server.getAttribute(hitRatio, "HitRatioPercentage"));
        assertEquals(0.0, server.getAttribute(performanceMonitor, "AverageResponseTime"));
        manager.recordRequest(10);
        manager.recordRequest(25);
        assertEquals(2L, server.getAttribute(performanceMonitor, "RequestCount"));
        // (10 + 25) / 2 = 17.5.
        assertEquals(17.5, server.getAttribute(performanceMonitor, "AverageResponseTime"));
    }
}
