/*
 * Answers GET /metrics with a fixed plain-text Prometheus sample: one counter whose value is
 * always 42, built without reading any application state.
 */
package ru.pelrator.web4.rest;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

@Path("/metrics")
public class MetricsResource {
    @GET
    @Produces("text/plain")
    public Response getMetrics() {
        String metrics = "# HELP web4_test_metric Test metric\n" +
                        "# TYPE web4_test_metric counter\n" +
                        "web4_test_metric 42\n\n";
        return Response.ok(metrics).build();
    }
}
