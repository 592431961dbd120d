package cn.thinkingdata.strategy.rules.api;

/**
 * A rule: a condition over facts and the actions run when it holds. Rules sort by priority.
 */
public interface Rule extends Comparable<Rule> {

    String getName();

    String getDescription();

    int getPriority();

    boolean evaluate(Facts facts);

    void execute(Facts facts);
}
