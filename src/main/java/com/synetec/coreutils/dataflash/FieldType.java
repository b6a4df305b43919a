/*
 * Lists DataFlash column type letters, each with a Java value type, a byte size and a regex for
 * its text form. The code here reads only getSize and names: DataFlashStreamWriter builds its
 * letter class from names and sums getSize values to compute a record length. valueOf is
 * case-sensitive, so for example n is 4 bytes while N is 16.
 */
package com.synetec.coreutils.dataflash;

import io.reactivex.Observable;

import java.util.List;

public enum FieldType {
    b(Integer.class, 1, "^\\-?[0-9]{1,3}$"),
    B(Integer.class, 1, "^[0-9]{1,3}$"),
    h(Integer.class, 2, "^\\-?[0-9]{1,5}$"),
    H(Integer.class, 2, "^[0-9]{1,5}$"),
    i(Integer.class, 4, "^\\-?[0-9]{1,10}$"),
    I(Integer.class, 4, "^[0-9]{1,10}$"),
    f(Float.class, 4, "^[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?$"), //Matches floating'ish pattern
    d(Double.class, 8, "^[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?$"),
    n(String.class, 4, "^.{1,4}$"),
    N(String.class, 16, "^.{1,16}$"),
    Z(String.class, 64, "^.{1,64}$"),
    c(Integer.class, 2, "^\\-?[0-9]{1,5}$"),
    C(Integer.class, 2, "^[0-9]{1,5}"),
    e(Integer.class, 4, "^\\-?[0-9]{1,10}$"),
    E(Integer.class, 4, "^[0-9]{1,5}"),
    L(Integer.class, 4, "^\\-?[0-9]{1,10}$"),
    M(Integer.class, 1, "^[0-9]{1,3}$"),
    q(Long.class, 8, "^\\-?[0-9]{1,21}$"),
    Q(Long.class, 8, "^[0-9]{1,21}$");

    private Class javaType;
    private int size;
    private String pattern;

    FieldType(Class javaType, int size, String pattern) {
        this.javaType = javaType;
        this.size = size;
        this.pattern = pattern;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the 19 constant names in declaration order, from "b", "B", "h" through "q", "Q".
     */
    public static List<String> names() {
        return Observable.fromArray(values())
                .map(Enum::toString)
                .toList()
                .blockingGet();
    }
}
