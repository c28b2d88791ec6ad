package org.dorrorix.search.provider;

import org.dorrorix.model.EIEntity;

/**
 * The number of resources of one class. Ordered by count, largest first, then by class URI, so
 * that two different classes never compare equal.
 */
public class CountResult implements Comparable<CountResult> {

    private final EIEntity entity;
    private int count;

    public CountResult(EIEntity entity) {
        this(entity, 0);
    }

    public CountResult(EIEntity entity, int count) {
        this.entity = entity;
        this.count = count;
    }

    public EIEntity getEntity() {
        return entity;
    }

    public int getCount() {
        return count;
    }

    public void increment(int amount) {
        count += amount;
    }

    @Override
    public int compareTo(CountResult other) {
        if (count != other.count) {
            return count > other.count ? -1 : 1;
        }
        return String.valueOf(entity == null ? null : entity.getURI())
                .compareTo(String.valueOf(other.entity == null ? null : other.entity.getURI()));
    }

    @Override
    public String toString() {
        return entity + ": " + count;
    }
}
