package com.synetec.libplugins.reconnect;

import io.reactivex.d.i;

final class PluginTypePredicate implements i {

    private final Class type;

    private PluginTypePredicate(Class typeToken) {
        type = typeToken;
    }

    static i of(Class typeToken) {
        return new PluginTypePredicate(typeToken);
    }

    /**
     * Matches instances of the type and its subclasses. Null never matches.
     */
    @Override
    public boolean a(Object t) {
        return type.isInstance(t);
    }
}
