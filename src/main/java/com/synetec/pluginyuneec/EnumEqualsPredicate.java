/*
 * Rx filter that passes only items equal to the expected FlyingTrigger; test casts each item to
 * FlyingTrigger, so an item of another type throws ClassCastException.
 */
package com.synetec.pluginyuneec;

import com.synetec.pluginyuneec.flightstate.FlyingTrigger;

import io.reactivex.functions.Predicate;

final class EnumEqualsPredicate implements Predicate {
    private final FlyingTrigger expected;

    private EnumEqualsPredicate(FlyingTrigger expected) {
        this.expected = expected;
    }

    static Predicate<FlyingTrigger> of(FlyingTrigger expected) {
        return new EnumEqualsPredicate(expected);
    }

    @Override
    public boolean test(Object t) {
        return expected.equals((FlyingTrigger) t);
    }
}
