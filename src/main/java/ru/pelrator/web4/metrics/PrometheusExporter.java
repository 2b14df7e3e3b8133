/*
 * Serves the application's statistics on HTTP GET in the Prometheus text format. It builds the
 * body fresh on each request from three statistics objects reached through the injected
 * MBeanManager: point statistics, hit ratio and performance monitor. Each metric is written in a
 * fixed order as a HELP line, a TYPE line and one sample line.
 */
package ru.pelrator.web4.metrics;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

import ru.pelrator.web4.interceptors.PerformanceMonitored;
import ru.pelrator.web4.mbeans.MBeanManager;

@PerformanceMonitored
@Path("/metrics")
public class PrometheusExporter {
    
    /**
     * Container-injected; each getter below goes through it separately, so the ten samples are
     * read one after another rather than as one snapshot.
     */
    @Inject
    private MBeanManager mBeanManager;
    
    @GET
    @Produces("text/plain")
    public String getMetrics() {
        // The text format separates lines with a line feed, which is why every append ends with
        // "\n", including the last sample.
        StringBuilder metrics = new StringBuilder();
        
        metrics.append("# HELP web4_points_total Total number of points added\n");
        metrics.append("# TYPE web4_points_total counter\n");
        // append(long) writes the plain decimal count, so a count of 17 becomes "web4_points_total
        // 17".
        metrics.append("web4_points_total ").append(mBeanManager.getPointStatistics().getTotalPointsCount()).append("\n");
        
        metrics.append("# HELP web4_points_hit Number of points that hit the area\n");
        metrics.append("# TYPE web4_points_hit counter\n");
        metrics.append("web4_points_hit ").append(mBeanManager.getPointStatistics().getHitPointsCount()).append("\n");
        
        metrics.append("# HELP web4_points_missed Number of points that missed the area\n");
        metrics.append("# TYPE web4_points_missed counter\n");
        metrics.append("web4_points_missed ").append(mBeanManager.getPointStatistics().getMissedPointsCount()).append("\n");
        
        // Ratios and averages are typed gauge because they can move either way; append(double)
        // prints Java's double text, so a ratio of 50 appears as "50.0".
        metrics.append("# HELP web4_hit_ratio_percentage Percentage of successful hits\n");
        metrics.append("# TYPE web4_hit_ratio_percentage gauge\n");
        metrics.append("web4_hit_ratio_percentage ").append(mBeanManager.getHitRatio().getHitRatioPercentage()).append("\n");
        
        metrics.append("# HELP web4_average_hits_per_minute Average hits per minute\n");
        metrics.append("# TYPE web4_average_hits_per_minute gauge\n");
        metrics.append("web4_average_hits_per_minute ").append(mBeanManager.getHitRatio().getAverageHitsPerMinute()).append("\n");
        
        // Taken from the hit ratio object, not from the point statistics that feed
        // web4_points_total.
        metrics.append("# HELP web4_total_clicks Total number of clicks\n");
        metrics.append("# TYPE web4_total_clicks counter\n");
        metrics.append("web4_total_clicks ").append(mBeanManager.getHitRatio().getTotalClicks()).append("\n");
        
        metrics.append("# HELP web4_memory_used_mb Used memory in megabytes\n");
        metrics.append("# TYPE web4_memory_used_mb gauge\n");
        metrics.append("web4_memory_used_mb ").append(mBeanManager.getPerformanceMonitor().getUsedMemoryMB()).append("\n");
        
        metrics.append("# HELP web4_memory_usage_percentage Memory usage percentage\n");
        metrics.append("# TYPE web4_memory_usage_percentage gauge\n");
        metrics.append("web4_memory_usage_percentage ").append(mBeanManager.getPerformanceMonitor().getMemoryUsagePercentage()).append("\n");
        
        // POST /admin/reset-stats resets only the point statistics and hit ratio objects, so this
        // counter is not affected by it.
        metrics.append("# HELP web4_request_count Total number of requests\n");
        metrics.append("# TYPE web4_request_count counter\n");
        metrics.append("web4_request_count ").append(mBeanManager.getPerformanceMonitor().getRequestCount()).append("\n");
        
        metrics.append("# HELP web4_average_response_time_ms Average response time in milliseconds\n");
        metrics.append("# TYPE web4_average_response_time_ms gauge\n");
        metrics.append("web4_average_response_time_ms ").append(mBeanManager.getPerformanceMonitor().getAverageResponseTime()).append("\n");
        
        return metrics.toString();
    }
}
