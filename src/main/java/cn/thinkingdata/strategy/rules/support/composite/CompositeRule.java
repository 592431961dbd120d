/*
 * Serves as the base for groups of rules. It holds the members in the public rules list and leaves
 * evaluate and execute to subclasses. addRule accepts either a ready Rule, stored as is, or a
 * plain annotated object. A plain object is checked by reflection: it must pass
 * RuleValidator.hasRuleAnnotation and have exactly one boolean Condition method, at least one void
 * Action method, and at most one no-argument int Priority method. It is then wrapped in a dynamic
 * proxy implementing Rule and Comparable, whose calls go to RuleProxyHandler. Subclasses read the
 * list directly, in insertion order.
 */
package cn.thinkingdata.strategy.rules.support.composite;

import cn.thinkingdata.strategy.rules.annotation.Action;
import cn.thinkingdata.strategy.rules.annotation.Condition;
import cn.thinkingdata.strategy.rules.annotation.Priority;
import cn.thinkingdata.strategy.rules.annotation.RuleInfo;
import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.api.Rule;
import cn.thinkingdata.strategy.rules.core.BasicRule;
import cn.thinkingdata.strategy.rules.core.RuleProxyHandler;
import cn.thinkingdata.strategy.rules.core.RuleValidator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class CompositeRule extends BasicRule {
    /**
     * Subclasses iterate this list directly. It keeps insertion order, and addRule does not check
     * for duplicates.
     */
    public List<Rule> rules = new ArrayList();

    public CompositeRule() {
        // Every shorter constructor ends up with priority Integer.MAX_VALUE - 1 and placeholder
        // name and description strings.
        this("rule", "description", Integer.MAX_VALUE - 1);
    }

    public CompositeRule(String name) {
        this(name, "description", Integer.MAX_VALUE - 1);
    }

    public CompositeRule(String name, String description) {
        this(name, description, Integer.MAX_VALUE - 1);
    }

    public CompositeRule(String name, String description, int priority) {
        super(name, description, priority);
    }

    @Override
    public abstract boolean evaluate(Facts facts);

    @Override
    public abstract void execute(Facts facts);

    /**
     * An object that already implements Rule skips all the reflective checks below and is stored
     * unchanged.
     */
    public void addRule(Object rule) {
        Rule ruleProxy;
        if (rule instanceof Rule) {
            ruleProxy = (Rule)rule;
        } else {
            if (!RuleValidator.hasRuleAnnotation(rule)) {
                throw new IllegalArgumentException(String.format("Rule '%s' is not annotated with '%s'", rule.getClass().getName(), RuleInfo.class.getName()));
            }

            // getMethods returns only public methods, including inherited ones. An annotated
            // method that is not public is never found, so the object fails with the "must have a
            // public method" error instead.
            Method[] publicMethods = rule.getClass().getMethods();
            List<Method> conditionMethods = new ArrayList();
            int methodCount = publicMethods.length;

            for(int i = 0; i < methodCount; ++i) {
                Method method = publicMethods[i];
                if (method.isAnnotationPresent(Condition.class)) {
                    conditionMethods.add(method);
                }
            }

            if (conditionMethods.isEmpty()) {
                throw new IllegalArgumentException(String.format("Rule '%s' must have a public method annotated with '%s'", rule.getClass().getName(), Condition.class.getName()));
            }

            // Inherited methods count too, so a Condition method in a superclass plus one in the
            // subclass is rejected.
            if (conditionMethods.size() > 1) {
                throw new IllegalArgumentException(String.format("Rule '%s' must have exactly one method annotated with '%s'", rule.getClass().getName(), Condition.class.getName()));
            }

            Method conditionMethod = conditionMethods.get(0);
            // Being public is already guaranteed by getMethods. The real limits are the primitive
            // boolean return type and the parameter check in RuleValidator.
            boolean conditionMethodIsValid = Modifier.isPublic(conditionMethod.getModifiers()) && conditionMethod.getReturnType().equals(Boolean.TYPE) && RuleValidator.isValidRuleMethod(conditionMethod);
            if (!conditionMethodIsValid) {
                throw new IllegalArgumentException(String.format("Condition method '%s' defined in rule '%s' must be public, must return boolean type and may have parameters annotated with @Fact (and/or exactly one parameter of type Facts or one of its sub-types).", conditionMethod, rule.getClass().getName()));
            }

            publicMethods = rule.getClass().getMethods();
            List<Method> actionMethods = new ArrayList();
            methodCount = publicMethods.length;

            for(int i = 0; i < methodCount; ++i) {
                Method method = publicMethods[i];
                if (method.isAnnotationPresent(Action.class)) {
                    actionMethods.add(method);
                }
            }

            if (actionMethods.isEmpty()) {
                throw new IllegalArgumentException(String.format("Rule '%s' must have at least one public method annotated with '%s'", rule.getClass().getName(), Action.class.getName()));
            }

            // Every action method is checked, and one invalid method rejects the whole object even
            // when the others are valid.
            for (Method actionMethod : actionMethods) {
                boolean actionMethodIsValid = Modifier.isPublic(actionMethod.getModifiers()) && actionMethod.getReturnType().equals(Void.TYPE) && RuleValidator.isValidRuleMethod(actionMethod);
                if (!actionMethodIsValid) {
                    throw new IllegalArgumentException(String.format("Action method '%s' defined in rule '%s' must be public, must return void type and may have parameters annotated with @Fact (and/or exactly one parameter of type Facts or one of its sub-types).", actionMethod, rule.getClass().getName()));
                }
            }

            publicMethods = rule.getClass().getMethods();
            List<Method> priorityMethods = new ArrayList();
            methodCount = publicMethods.length;

            for(int i = 0; i < methodCount; ++i) {
                Method method = publicMethods[i];
                if (method.isAnnotationPresent(Priority.class)) {
                    priorityMethods.add(method);
                }
            }

            // A Priority method is optional, but if present there must be exactly one, returning
            // primitive int and taking no parameters.
            if (!priorityMethods.isEmpty()) {
                if (priorityMethods.size() > 1) {
                    throw new IllegalArgumentException(String.format("Rule '%s' must have exactly one method annotated with '%s'", rule.getClass().getName(), Priority.class.getName()));
                }

                Method priorityMethod = priorityMethods.get(0);
                boolean priorityMethodIsValid = Modifier.isPublic(priorityMethod.getModifiers()) && priorityMethod.getReturnType().equals(Integer.TYPE) && priorityMethod.getParameterTypes().length == 0;
                if (!priorityMethodIsValid) {
                    throw new IllegalArgumentException(String.format("Priority method '%s' defined in rule '%s' must be public, have no parameters and return integer type.", priorityMethod, rule.getClass().getName()));
                }
            }

            // Wrap the annotated object so it can be handled as a Rule
            ruleProxy = (Rule) Proxy.newProxyInstance(Rule.class.getClassLoader(), new Class[]{Rule.class, Comparable.class}, new RuleProxyHandler(rule));
        }

        // Any validation failure throws before this line, so a rejected object never enters the
        // list. For annotated input the list holds the proxy, not the original object.
        this.rules.add(ruleProxy);
    }

    public void removeRule(Object rule) {
    }
}
