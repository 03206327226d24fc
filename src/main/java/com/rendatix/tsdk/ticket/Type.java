/*
 * Ticket kinds, each carrying the numeric value sent for it.
 */
package com.rendatix.tsdk.ticket;

public enum Type {
    BUG(1),
    SUGGESTION(2);

    private final int value;

    Type(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
