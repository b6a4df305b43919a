/*
 * String holder that tracks whether a value was ever set: UNKNOWN until setValue is called, then
 * EMPTY for null and SET for any non-null string.
 */
package com.synetec.pluginyuneec.mission;

public class TextValue {
    public enum State {
        UNKNOWN,
        EMPTY,
        SET
    }

    private String value;
    private State state = State.UNKNOWN;

    public void setValue(String value) {
        this.value = value;
        if (value == null) {
            state = State.EMPTY;
        } else {
            state = State.SET;
        }
    }

    public String getValue() {
        return value;
    }

    public State getState() {
        return state;
    }
}
