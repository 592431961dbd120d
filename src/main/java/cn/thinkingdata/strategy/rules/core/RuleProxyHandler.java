/*
 * Backs a dynamic Rule proxy. invoke switches on the method name: name, description and toString
 * come from the RuleInfo annotation, and the priority comes from a @Priority method when there is
 * one. Equality is identity of the proxy, and hashCode is the target's. Calls that match no case
 * go to the target.
 */
package cn.thinkingdata.strategy.rules.core;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.FactParam;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.api.Rule;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TreeSet;

/**
 * Lets an object annotated with {@link RuleInfo} act as a {@link Rule}: evaluate calls its
 * {@link Condition} method, execute its {@link Action} methods in order. The object has passed
 * CompositeRule's checks before it gets here.
 */
public final class RuleProxyHandler implements InvocationHandler {
    private final Object target;
    private final RuleInfo ruleInfo;

    public RuleProxyHandler(Object target) {
        this.target = target;
        // The class's own RuleInfo wins; otherwise the first class annotation whose type carries
        // RuleInfo supplies it.
        RuleInfo info = target.getClass().getAnnotation(RuleInfo.class);
        // The same one level of meta-annotation that RuleValidator accepts.
        for (Annotation annotation : target.getClass().getAnnotations()) {
            if (info == null) {
                info = annotation.annotationType().getAnnotation(RuleInfo.class);
            }
        }
        this.ruleInfo = info;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "getName":
                return ruleInfo.name();
            case "getDescription":
                return ruleInfo.description();
            case "getPriority":
                return getPriority();
            case "evaluate":
                // findMethod takes the first match from getMethods, which sees only public
                // methods, inherited ones included.
                return call(findMethod(Condition.class), (Facts) args[0]);
            case "execute":
                // The actions are gathered again on every execute, and the TreeSet orders them
                // ascending by Action.order.
                TreeSet<MethodPriority> actions = new TreeSet<>();
                for (Method m : target.getClass().getMethods()) {
                    if (m.isAnnotationPresent(Action.class)) {
                        actions.add(new MethodPriority(m, m.getAnnotation(Action.class).order()));
                    }
                }
                for (MethodPriority action : actions) {
                    call(action.method, (Facts) args[0]);
                }
                // execute is void, so the proxy returns null.
                return null;
            case "compareTo":
                // As BasicRule.compareTo: priority first, then name.
                Rule other = (Rule) args[0];
                int priority = getPriority();
                // Ties on priority fall to the name: priorities 1 and 2 give -1 whatever the
                // names, while equal priorities with names A100 and A200 give String.compareTo's
                // negative value.
                if (priority != other.getPriority()) {
                    return priority < other.getPriority() ? -1 : 1;
                }
                return ruleInfo.name().compareTo(other.getName());
            case "equals":
                // Two proxies of one target are unequal yet share a hashCode, which the equals and
                // hashCode contract allows.
                return proxy == args[0];
            case "hashCode":
                return target.hashCode();
            case "toString":
                return ruleInfo.name();
            default:
                // Such a method must exist on the target's class, or the reflective call throws.
                return method.invoke(target, args);
        }
    }

    private int getPriority() throws Throwable {
        Method priorityMethod = findMethod(Priority.class);
        // The @Priority method is called with null facts. An unannotated parameter gets null, and
        // a @FactParam parameter would throw on facts.get. The result must be an Integer.
        return priorityMethod != null ? (Integer) call(priorityMethod, null) : ruleInfo.priority();
    }

    private Method findMethod(Class<? extends Annotation> annotation) {
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(annotation)) {
                return m;
            }
        }
        return null;
    }

    /** A @FactParam parameter gets the named fact, the one unannotated parameter the facts. */
    private Object call(Method method, Facts facts) throws Throwable {
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] params = new Object[annotations.length];
        // Each parameter starts as the facts, and a @FactParam replaces it with the named fact.
        // For example, (@FactParam("#event_name") String n, Facts f) receives the event name and
        // the facts.
        for (int i = 0; i < params.length; i++) {
            params[i] = facts;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof FactParam) {
                    params[i] = facts.get(((FactParam) annotation).value());
                }
            }
        }
        try {
            return method.invoke(target, params);
        } catch (InvocationTargetException e) {
            // Unwrapping passes the rule's own exception to whoever called evaluate or execute,
            // instead of the reflection wrapper.
            throw e.getCause();
        }
    }
}
