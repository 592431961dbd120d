/*
 * Runs only the first member rule whose condition holds. evaluate remembers the match in
 * selectedRule, and execute runs that stored rule, so execute must follow a successful evaluate on
 * the same facts.
 */
package cn.thinkingdata.strategy.rules.support.composite;

import cn.thinkingdata.strategy.rules.api.Facts;
import cn.thinkingdata.strategy.rules.api.Rule;

public class ActivationRuleGroup extends CompositeRule {
    private Rule selectedRule;

    public ActivationRuleGroup(String name) {
        super(name);
    }

    public ActivationRuleGroup(String name, String description) {
        super(name, description);
    }

    public ActivationRuleGroup(String name, String description, int priority) {
        super(name, description, priority);
    }

    public ActivationRuleGroup() {
    }

    @Override
    public boolean evaluate(Facts facts) {
        // Rules are tried in list order, so their order sets precedence. Null entries are skipped,
        // and once a rule matches, the later rules are not evaluated.
        for (Rule rule : this.rules) {
            if (null != rule && rule.evaluate(facts)) {
                this.selectedRule = rule;
                return true;
            }
        }

        return false;
    }

    @Override
    public void execute(Facts facts) {
        // Does nothing if no evaluate call has yet found a match.
        if (null != this.selectedRule) {
            this.selectedRule.execute(facts);
        }

    }
}
