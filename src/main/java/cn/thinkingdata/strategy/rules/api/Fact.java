package cn.thinkingdata.strategy.rules.api;

/**
 * One named value held by {@link Facts}.
 */
public final class Fact<T> {
    public final String name;
    public final T value;

    public Fact(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
