/*
 * Drives the deployed application from outside: counters are changed by remote JMX operations on
 * the PointStatistics and HitRatio MBeans, then read back over HTTP from the admin and metrics
 * endpoints. One JMX connection is opened before all tests, shared through static fields and
 * closed after them. MBean state lives on the server and persists between tests, so tests that
 * assert exact counts reset through JMX first. The reset test instead feeds points and expects the
 * HTTP reset to clear them.
 */
package ru.pelrator.web4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.bind.JsonbBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.pelrator.web4.rest.AdminResource.StatisticsResponse;

/**
 * Runs against the WAR deployed on WildFly; points are fed through the server's JMX as a person
 * would.
 */
class RestApiIT {
    private static final String API = "http://localhost:8080/web4/api/";
    private static final HttpClient http = HttpClient.newHttpClient();
    private static JMXConnector connector;
    private static MBeanServerConnection jmx;
    private static ObjectName pointStatistics;
    private static ObjectName hitRatio;

    @BeforeAll
    static void connect() throws Exception {
        connector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:remote+http://localhost:9990"));
        jmx = connector.getMBeanServerConnection();
        pointStatistics = new ObjectName("ru.example.web4:type=PointStatistics");
        hitRatio = new ObjectName("ru.example.web4:type=HitRatio");
    }

    @AfterAll
    static void disconnect() throws Exception {
        connector.close();
    }

    private static void resetThroughJmx() throws Exception {
        jmx.invoke(pointStatistics, "reset", null, null);
        jmx.invoke(hitRatio, "reset", null, null);
    }

    /**
     * Each point is sent to both MBeans because they are separate JMX objects, so the two stay in
     * step the way a single recorded point keeps them.
     */
    private static void feed(boolean... hits) throws Exception {
        for (boolean hit : hits) {
            // The signature names the primitive type so the server matches the operation taking a
            // boolean; the Boolean argument is unboxed there.
            jmx.invoke(pointStatistics, "addPoint", new Object[]{hit}, new String[]{"boolean"});
            jmx.invoke(hitRatio, "recordClick", new Object[]{hit}, new String[]{"boolean"});
        }
    }

    /**
     * Sends with an empty body for any method, so the same helper serves GET reads and POST
     * actions.
     */
    private static HttpResponse<String> send(String method, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(API + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return http.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static StatisticsResponse stats() throws Exception {
        HttpResponse<String> response = send("GET", "admin/stats");
        assertEquals(200, response.statusCode());
        // Binds the JSON straight onto StatisticsResponse, so field names in the response must
        // match that class.
        return JsonbBuilder.create().fromJson(response.body(), StatisticsResponse.class);
    }

    @Test
    void statsGiveTheFedPoints() throws Exception {
        resetThroughJmx();
        // With no points recorded the ratio must read 0.0.
        assertEquals(0.0, stats().hitRatio);
        // Three hits out of four points give 3 / 4 × 100 = 75.0 percent, which the asserts below
        // expect.
        feed(true, false, true, true);
        StatisticsResponse stats = stats();
        assertEquals(4, stats.totalPoints);
        assertEquals(3, stats.hitPoints);
        assertEquals(1, stats.missedPoints);
        assertEquals(75.0, stats.hitRatio);
    }

    @Test
    void resetStatsZeroesPointsAndHitRatio() throws Exception {
        feed(true, false);
        // The HTTP reset must clear both MBeans, which is why the hit ratio is checked along with
        // the point counts.
        assertEquals(200, send("POST", "admin/reset-stats").statusCode());
        StatisticsResponse stats = stats();
        assertEquals(0, stats.totalPoints);
        assertEquals(0, stats.hitPoints);
        assertEquals(0, stats.missedPoints);
        assertEquals(0.0, stats.hitRatio);
    }

    @Test
    void memoryOperationsAnswerOk() throws Exception {
        assertEquals(200, send("POST", "admin/gc").statusCode());
        assertEquals(200, send("POST", "admin/simulate-memory-leak").statusCode());
        assertEquals(200, send("POST", "admin/clear-memory-leak").statusCode());
    }

    @Test
    void metricsHoldTheFedCounts() throws Exception {
        resetThroughJmx();
        feed(true, false, true, true);
        HttpResponse<String> response = send("GET", "metrics");
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
        // Lines starting with # are the exposition format's comment lines, so only sample lines
        // remain.
        List<String> samples = response.body().lines().filter(line -> !line.startsWith("#"))
                .collect(Collectors.toList());
        // Exactly ten samples are expected, while containsAll below pins the values of only five;
        // the strings must match exactly, including the "75.0" formatting.
        assertEquals(10, samples.size());
        assertTrue(samples.stream().allMatch(line -> line.startsWith("web4_")));
        assertTrue(samples.containsAll(List.of("web4_points_total 4", "web4_points_hit 3",
                "web4_points_missed 1", "web4_hit_ratio_percentage 75.0", "web4_total_clicks 4")));
    }

    @Test
    void eachRequestIsCounted() throws Exception {
        // Each stats() call is itself one request, so a second read must be exactly one higher,
        // provided nothing else hits the server in between.
        long before = stats().totalRequests;
        assertEquals(before + 1, stats().totalRequests);
    }
}
