package ru.pelrator.web4.interceptors;

import jakarta.annotation.Priority;
import jakarta.inject.Inject;
import jakarta.interceptor.AroundInvoke;
import jakarta.interceptor.Interceptor;
import jakarta.interceptor.InvocationContext;

import ru.pelrator.web4.mbeans.MBeanManager;

/**
 * Times every call bound by PerformanceMonitored and records it as a request, also when the call
 * throws.
 */
@PerformanceMonitored
@Interceptor
@Priority(Interceptor.Priority.APPLICATION)
public class PerformanceInterceptor {
    @Inject
    private MBeanManager mBeanManager;

    @AroundInvoke
    public Object monitor(InvocationContext context) throws Exception {
        long start = System.currentTimeMillis();
        try {
            return context.proceed();
        } finally {
            mBeanManager.recordRequest(System.currentTimeMillis() - start);
        }
    }
}
