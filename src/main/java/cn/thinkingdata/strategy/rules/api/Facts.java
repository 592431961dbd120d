/*
 * Named fact set kept in a HashSet, where put keeps each name at most once by removing any fact of
 * the same name first. Lookups scan the whole set comparing names, and iteration and toString
 * follow the HashSet's order.
 */
package cn.thinkingdata.strategy.rules.api;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public final class Facts implements Iterable<Fact<?>> {
    public final HashSet facts = new HashSet<>();

    @Override
    public final Iterator<Fact<?>> iterator() {
        return this.facts.iterator();
    }

    /**
     * Returns null for an absent name; the cast is unchecked, so a wrong T only fails where the
     * caller uses the value.
     */
    public final <T> T get(String name) {
        Objects.requireNonNull(name, "fact name must not be null");
        Fact<?> existing = findFact(name);
        if (existing != null) {
            return (T) existing.value;
        }
        return null;
    }

    /**
     * Both name and value must be non-null; a put with an existing name replaces that fact rather
     * than adding a second one.
     */
    public final <T> void put(String name, T value) {
        Objects.requireNonNull(name, "fact name must not be null");
        Objects.requireNonNull(value, "fact value must not be null");
        Fact<?> existing = findFact(name);
        if (existing != null) {
            this.facts.remove(existing);
        }
        Fact<?> fact = new Fact<>(name, value);
        Fact<?> sameName = findFact(fact.name);
        if (sameName != null) {
            this.facts.remove(sameName);
        }
        this.facts.add(fact);
    }

    public final Fact<?> findFact(String name) {
        Objects.requireNonNull(name, "fact name must not be null");
        // Linear scan that returns the first fact whose name equals the given one, or null when
        // none does.
        Iterator it = this.facts.iterator();
        while (it.hasNext()) {
            Fact<?> fact = (Fact) it.next();
            if (fact.name.equals(name)) {
                return fact;
            }
        }
        return null;
    }

    public final void remove(String name) {
        Fact<?> existing = findFact(name);
        if (existing != null) {
            this.facts.remove(existing);
        }
    }

    @Override
    public final String toString() {
        Iterator it = this.facts.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
