/*
 * A three-way answer to whether a relation has children, with the fixed codes 1, 0 and -1.
 */
package ch.dunes.vso.sdk.api;

public enum HasChildrenResult {
    Yes(1), No(0), Unknown(-1);

    private final int value;

    HasChildrenResult(int value) { this.value = value; }

    public int getValue() { return value; }
}
