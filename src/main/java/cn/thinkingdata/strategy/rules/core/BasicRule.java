package cn.thinkingdata.strategy.rules.core;

import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.api.Rule;

import java.util.Objects;

/**
 * Basic implementation of the {@link Rule} interface.
 */
public class BasicRule implements Rule {

    public String name;
    public String description;
    public int priority;

    /**
     * Create a new {@link BasicRule}.
     */
    public BasicRule() {
        // Integer.MAX_VALUE - 1 matches the RuleInfo default, so an unconfigured rule sorts after
        // any rule given a smaller priority.
        this("rule", "description", Integer.MAX_VALUE - 1);
    }

    /**
     * Create a new {@link BasicRule}.
     *
     * @param name        rule name
     * @param description rule description
     * @param priority    rule priority
     */
    public BasicRule(String name, String description, int priority) {
        this.name = name;
        this.description = description;
        this.priority = priority;
    }

    /**
     * Create a new {@link BasicRule}.
     *
     * @param name rule name
     */
    public BasicRule(String name) {
        this(name, "description", Integer.MAX_VALUE - 1);
    }

    /**
     * Create a new {@link BasicRule}.
     *
     * @param name        rule name
     * @param description rule description
     */
    public BasicRule(String name, String description) {
        this(name, description, Integer.MAX_VALUE - 1);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean evaluate(Facts facts) {
        return false;
    }

    @Override
    public void execute(Facts facts) {
    }

    @Override
    public int compareTo(Rule o) {
        // Lower priority values sort first. Equal priorities fall back to name order, so getName
        // must not return null here.
        if (this.getPriority() < o.getPriority()) {
            return -1;
        } else if (this.getPriority() > o.getPriority()) {
            return 1;
        }
        return this.getName().compareTo(o.getName());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals a BasicRule with
        // the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BasicRule rule = (BasicRule) o;
        if (priority != rule.priority) {
            return false;
        }
        if (!name.equals(rule.name)) {
            return false;
        }
        return Objects.equals(description, rule.description);
    }

    @Override
    public int hashCode() {
        // name must be non-null for equals and hashCode; description may be null.
        int result = name.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + priority;
        return result;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
