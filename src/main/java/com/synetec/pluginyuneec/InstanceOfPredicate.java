/*
 * Rx filter that passes items that are instances of the given class, using Class.isInstance, so
 * null items are rejected.
 */
package com.synetec.pluginyuneec;

import io.reactivex.functions.Predicate;

final class InstanceOfPredicate implements Predicate {
    private final Class type;

    private InstanceOfPredicate(Class type) {
        this.type = type;
    }

    static Predicate of(Class type) {
        return new InstanceOfPredicate(type);
    }

    @Override
    public boolean test(Object t) {
        return type.isInstance(t);
    }
}
