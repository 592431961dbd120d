/*
 * Pairs a reflected method with an int priority so rule methods can be ordered, lowest priority
 * first.
 */
package cn.thinkingdata.strategy.rules.core;

import java.lang.reflect.Method;

/**
 * 方法优先级
 */
public final class MethodPriority implements Comparable{
    public final Method method;
    public final int priority;

    public MethodPriority(Method method, int priority) {
        this.method = method;
        this.priority = priority;
    }

    @Override
    public final int compareTo(Object o) {
        MethodPriority methodPriority = (MethodPriority) o;
        // Lower priority sorts first, for example 1 before 5; equal priorities give 0 only for the
        // same method and 1 for different methods, so two methods sharing a priority are both kept
        // in a sorted set.
        return this.priority < methodPriority.priority ? -1 : this.priority > methodPriority.priority ? 1 : !this.method.equals(methodPriority.method) ? 1 : 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MethodPriority)) {
            return false;
        }
        MethodPriority methodPriority = (MethodPriority) o;
        if (this.priority != methodPriority.priority) {
            return false;
        }
        return this.method.equals(methodPriority.method);
    }

    @Override
    public final int hashCode() {
        return (this.method.hashCode() * 31) + this.priority;
    }
}
