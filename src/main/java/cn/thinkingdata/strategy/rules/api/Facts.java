package cn.thinkingdata.strategy.rules.api;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

/**
 * Holds named facts. Lookups scan the set by name, so put keeps at most one fact per name, and
 * null names or values are rejected.
 */
public final class Facts implements Iterable<Fact<?>> {
    public final HashSet facts = new HashSet<>();

    @Override
    public final Iterator<Fact<?>> iterator() {
        return this.facts.iterator();
    }

    /**
     * Returns null when the name is absent. The cast is unchecked, so a wrong T surfaces as a
     * ClassCastException where the caller uses the value.
     */
    public final <T> T get(String str) {
        Objects.requireNonNull(str, "fact name must not be null");
        Fact<?> findFact = findFact(str);
        if (findFact != null) {
            return (T) findFact.value;
        }
        return null;
    }

    public final <T> void put(String str, T t) {
        Objects.requireNonNull(str, "fact name must not be null");
        Objects.requireNonNull(t, "fact value must not be null");
        // Any fact with the same name is removed first, so put replaces rather than adds.
        Fact<?> findFact = findFact(str);
        if (findFact != null) {
            this.facts.remove(findFact);
        }
        Fact<?> fact = new Fact<>(str, t);
        Fact<?> findFact2 = findFact(fact.name);
        if (findFact2 != null) {
            this.facts.remove(findFact2);
        }
        this.facts.add(fact);
    }

    public final Fact<?> findFact(String str) {
        Objects.requireNonNull(str, "fact name must not be null");
        Iterator it = this.facts.iterator();
        while (it.hasNext()) {
            Fact<?> fact = (Fact) it.next();
            if (fact.name.equals(str)) {
                return fact;
            }
        }
        return null;
    }

    public final void remove(String str) {
        Fact<?> findFact = findFact(str);
        if (findFact != null) {
            this.facts.remove(findFact);
        }
    }

    @Override
    public final String toString() {
        Iterator it = this.facts.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        while (it.hasNext()) {
            sb.append(((Fact) it.next()).toString());
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
