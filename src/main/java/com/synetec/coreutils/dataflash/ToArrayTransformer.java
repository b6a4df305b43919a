/*
 * Converts a Single of a string list into a Single of a string array with the same elements in the
 * same order; DefaultDataFlashWriter uses it to pass a record's serialized values to writeRecord's
 * varargs.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.functions.Function;

import java.util.List;

public class ToArrayTransformer implements SingleTransformer<List<String>, String[]> {
    @Override
    public SingleSource<String[]> apply(Single<List<String>> upstream) {
        return upstream.map(new Function<List<String>, String[]>() {
            @Override
            public String[] apply(List<String> strings) throws Exception {
                return strings.toArray(new String[0]);
            }
        });
    }
}
