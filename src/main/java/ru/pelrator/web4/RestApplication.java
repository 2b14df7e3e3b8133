package ru.pelrator.web4;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import java.util.Set;

import ru.pelrator.web4.metrics.PrometheusExporter;
import ru.pelrator.web4.rest.AdminResource;

/**
 * Serves the REST resources under /api. Only PrometheusExporter answers /metrics; MetricsResource
 * claims the same path and is left out.
 */
@ApplicationPath("/api")
public class RestApplication extends Application {
    @Override
    public Set<Class<?>> getClasses() {
        return Set.of(AdminResource.class, PrometheusExporter.class);
    }
}
