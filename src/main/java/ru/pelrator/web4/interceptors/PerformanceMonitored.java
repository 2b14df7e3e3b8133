/*
 * Marks a class or method with a runtime-retained CDI interceptor binding, so that any interceptor
 * bound to this annotation wraps its calls.
 */
package ru.pelrator.web4.interceptors;

import jakarta.interceptor.InterceptorBinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@InterceptorBinding
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PerformanceMonitored {
}
