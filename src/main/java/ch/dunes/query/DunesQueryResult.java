/*
 * A query's result list together with a separate total count; the two are stored independently and
 * never compared.
 */
package ch.dunes.query;

import java.util.List;

public class DunesQueryResult {
    private final List<?> elements;
    private final int totalCount;

    public DunesQueryResult(List<?> elements, int totalCount) {
        this.elements = elements;
        this.totalCount = totalCount;
    }

    public List<?> getElements() { return elements; }
    public int getTotalCount() { return totalCount; }
}
