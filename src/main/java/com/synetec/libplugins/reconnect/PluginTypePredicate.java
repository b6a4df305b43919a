/*
 * Rx predicate that passes items that are instances of the given class, subclasses included;
 * PluginConnectionMonitor.observe uses it to filter messages by type.
 */
package com.synetec.libplugins.reconnect;

import io.reactivex.functions.Predicate;

final class PluginTypePredicate implements Predicate {

    private final Class type;

    private PluginTypePredicate(Class typeToken) {
        type = typeToken;
    }

    static Predicate of(Class typeToken) {
        return new PluginTypePredicate(typeToken);
    }

    @Override
    public boolean test(Object t) {
        return type.isInstance(t);
    }
}
