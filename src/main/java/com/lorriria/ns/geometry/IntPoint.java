/*
 * Value type compared by its two coordinates; Jackson builds it through the annotated constructor.
 * Because equals and hashCode agree, it can serve as a hash key.
 */
package com.lorriria.ns.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Connotes a pixel position in a 2-Dimensional image. Immutable.
 */
public final class IntPoint {

    public final int x;
    public final int y;

    @JsonCreator
    public IntPoint(@JsonProperty("x") int x, @JsonProperty("y") int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        IntPoint other = (IntPoint) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // E.g. (1, 2) hashes to 33; distinct points can collide, such as (0, 31) and (1, 0), which
        // both give 31.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(x: " + x + ", y: " + y + ')';
    }
}
