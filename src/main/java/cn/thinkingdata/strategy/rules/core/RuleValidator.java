/*
 * Reflection checks for rule objects and rule methods: one tells whether a class carries RuleInfo
 * directly or through one of its annotations, the other whether a method's parameters are
 * FactParam parameters plus at most one Facts parameter.
 */
package cn.thinkingdata.strategy.rules.core;

import cn.thinkingdata.strategy.rules.annotation.FactParam;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public final class RuleValidator {

    // The rule annotation may sit on the class itself or on one of its meta-annotated annotations
    public static boolean hasRuleAnnotation(Object rule) {
        Class ruleClass = rule.getClass();
        // getAnnotation also finds RuleInfo inherited from a superclass, since RuleInfo is marked
        // Inherited; the loop below looks only one level into meta-annotations.
        Annotation ruleAnnotation = ruleClass.getAnnotation(RuleInfo.class);
        if (ruleAnnotation == null) {
            Annotation[] annotations = ruleClass.getAnnotations();
            int length = annotations.length;
            int i = 0;
            while (i < length) {
                Class<? extends Annotation> annotationType = annotations[i].annotationType();
                if (annotationType.isAnnotationPresent(RuleInfo.class)) {
                    ruleAnnotation = annotationType.getAnnotation(RuleInfo.class);
                    break;
                }
                i++;
            }
        }
        if (ruleAnnotation != null) {
            return true;
        }
        return false;
    }

    // Every parameter but at most one must be a fact parameter; the unannotated one must take the facts
    public static boolean isValidRuleMethod(Method method) {
        int factsIndex = 0;
        int unannotatedCount = 0;
        // Any parameter with an annotation other than FactParam fails the method at once; a method
        // with no parameters passes.
        for (Annotation[] parameterAnnotations : method.getParameterAnnotations()) {
            if (parameterAnnotations.length == 0) {
                unannotatedCount++;
            } else {
                for (Annotation annotation : parameterAnnotations) {
                    if (!annotation.annotationType().equals(FactParam.class)) {
                        return false;
                    }
                }
            }
        }
        if (unannotatedCount > 1) {
            return false;
        }
        // With no unannotated parameter every parameter is a FactParam, and the method is valid.
        if (unannotatedCount != 1) {
            return true;
        }
        int index = 0;
        // Finds the first parameter whose type is Facts or a subtype; if there is none, factsIndex
        // stays 0 and the check below fails because parameter 0 is not a Facts type.
        for (Class parameterType : method.getParameterTypes()) {
            if (Facts.class.isAssignableFrom(parameterType)) {
                factsIndex = index;
                break;
            }
            index++;
        }
        return Facts.class.isAssignableFrom(method.getParameterTypes()[factsIndex]);
    }



}
