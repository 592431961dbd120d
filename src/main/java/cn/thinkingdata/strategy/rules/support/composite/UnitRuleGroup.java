/*
 * Fires as all-or-nothing. evaluate is true only when the group has members and every member's
 * condition holds, and execute then runs every member in list order.
 */
package cn.thinkingdata.strategy.rules.support.composite;

import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.api.Rule;

import java.util.Iterator;

public class UnitRuleGroup extends CompositeRule {
    public UnitRuleGroup(String name) {
        super(name);
    }

    public UnitRuleGroup(String name, String description) {
        super(name, description);
    }

    public UnitRuleGroup(String name, String description, int priority) {
        super(name, description, priority);
    }

    public UnitRuleGroup() {
    }

    @Override
    public boolean evaluate(Facts facts) {
        // An empty group evaluates to false rather than being true with nothing to check.
        if (this.rules.isEmpty()) {
            return false;
        } else {
            Iterator<Rule> ruleIterator = this.rules.iterator();

            Rule rule;
            // Leaves with true once the iterator runs out. It stops at the first null or failing
            // rule with false, so for [A true, B false, C] the result is false and C is never
            // evaluated.
            do {
                if (!ruleIterator.hasNext()) {
                    return true;
                }

                rule = ruleIterator.next();
            } while(null != rule && rule.evaluate(facts));

            return false;
        }
    }

    @Override
    public void execute(Facts facts) {
        // Runs every member without re-checking conditions, so it relies on the caller having
        // called evaluate and received true first.
        Iterator<Rule> ruleIterator = this.rules.iterator();

        while(ruleIterator.hasNext()) {
            Rule rule = ruleIterator.next();
            rule.execute(facts);
        }

    }
}
