/*
 * Runtime-visible, inherited class annotation that marks a rule and gives its name, description
 * and priority; the priority default equals the one BasicRule's constructors use.
 */
package cn.thinkingdata.strategy.rules.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 规则注解
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RuleInfo {

    String name() default "rule";

    String description() default "description";

    int priority() default Integer.MAX_VALUE - 1;
}
