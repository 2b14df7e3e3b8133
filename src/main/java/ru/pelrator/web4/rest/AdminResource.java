/*
 * Exposes JSON admin endpoints under /admin, all backed by the injected MBeanManager. The GET
 * collects point, hit-ratio and performance figures into a flat StatisticsResponse. The POST
 * endpoints each make one delegated call to reset statistics, run garbage collection, or start or
 * clear the memory-leak simulation, then return 200 with no entity.
 */
package ru.pelrator.web4.rest;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import ru.pelrator.web4.interceptors.PerformanceMonitored;
import ru.pelrator.web4.mbeans.MBeanManager;

@PerformanceMonitored
@Path("/admin")
@Produces(MediaType.APPLICATION_JSON)
public class AdminResource {

    @Inject
    private MBeanManager mBeanManager;

    @GET
    @Path("/stats")
    public Response getStatistics() {
        // Filled one getter at a time, so the figures are not read together atomically.
        StatisticsResponse stats = new StatisticsResponse();
        
        stats.totalPoints = mBeanManager.getPointStatistics().getTotalPointsCount();
        stats.hitPoints = mBeanManager.getPointStatistics().getHitPointsCount();
        stats.missedPoints = mBeanManager.getPointStatistics().getMissedPointsCount();
        // Receives the percentage figure, the same value exported as web4_hit_ratio_percentage.
        stats.hitRatio = mBeanManager.getHitRatio().getHitRatioPercentage();
        stats.totalRequests = mBeanManager.getPerformanceMonitor().getRequestCount();
        stats.averageResponseTime = mBeanManager.getPerformanceMonitor().getAverageResponseTime();
        stats.memoryUsed = mBeanManager.getPerformanceMonitor().getUsedMemoryMB();
        stats.memoryUsagePercent = mBeanManager.getPerformanceMonitor().getMemoryUsagePercentage();
        
        return Response.ok(stats).build();
    }

    @POST
    @Path("/reset-stats")
    public Response resetStatistics() {
        // Resets only these two objects; request count, response time and memory figures keep
        // their values.
        mBeanManager.getPointStatistics().reset();
        mBeanManager.getHitRatio().reset();
        return Response.ok().build();
    }

    @POST
    @Path("/gc")
    public Response triggerGC() {
        mBeanManager.getPerformanceMonitor().triggerGC();
        return Response.ok().build();
    }

    @POST
    @Path("/simulate-memory-leak")
    public Response simulateMemoryLeak() {
        mBeanManager.getPerformanceMonitor().simulateMemoryLeak();
        return Response.ok().build();
    }

    @POST
    @Path("/clear-memory-leak")
    public Response clearMemoryLeak() {
        mBeanManager.getPerformanceMonitor().clearMemoryLeak();
        return Response.ok().build();
    }

    /**
     * Plain holder whose public fields the JSON provider writes under these names; memoryUsed
     * holds the megabyte figure from getUsedMemoryMB.
     */
    public static class StatisticsResponse {
        public long totalPoints;
        public long hitPoints;
        public long missedPoints;
        public double hitRatio;
        public long totalRequests;
        public double averageResponseTime;
        public long memoryUsed;
        public double memoryUsagePercent;
    }
}
