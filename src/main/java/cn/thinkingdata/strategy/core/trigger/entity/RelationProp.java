package cn.thinkingdata.strategy.core.trigger.entity;

/**
 * One entry of a trigger's "relationProps".
 */
public final class RelationProp {
    public String columnName;
    public String columnType;
}
