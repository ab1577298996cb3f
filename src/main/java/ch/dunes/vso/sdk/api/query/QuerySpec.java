/*
 * Carries a fixed cap on how many results a query returns, set once at construction.
 */
package ch.dunes.vso.sdk.api.query;

/** Limits of a query; a max result of 0 or less means no limit. */
public class QuerySpec {
    private final int maxResult;

    public QuerySpec(int maxResult) { this.maxResult = maxResult; }

    public int getMaxResult() { return maxResult; }
}
