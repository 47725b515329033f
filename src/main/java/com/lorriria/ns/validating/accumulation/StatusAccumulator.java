/*
 * Keeps a time-windowed history of per-column markers and sample lists, and classifies the recent
 * history as genuine, fake or unknown. Each accumulate call first drops entries older than the
 * window, maps the new values to shared Marker instances by identity, and restarts the history
 * when the tag changes. It then appends the entry and asks computeStatus for a verdict. The
 * verdict compares per-column counts with per-column age limits and thresholds. The three parallel
 * lists are guarded by the synchronized accumulate.
 */
package com.lorriria.ns.validating.accumulation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StatusAccumulator {
    /**
     * Shared marker with a null value, assigned to values that match neither configured value and
     * returned when no threshold decides; callers compare markers by reference.
     */
    private final Marker unknown = new Marker(null);
    private final Marker genuine;
    private final Marker fake;

    /**
     * Sentinel tag held whenever the history is empty, so the next real tag differs from it and
     * takes over.
     */
    private String tag = "_-_-_-_-_-_-_-_-_-SuccessiveGenuineFakeStatusAccumulator.NO_TAG_-_-_-_-_-_-_-_-_-";
    /**
     * Parallel lists: element i of each comes from the same accumulate call, oldest at the head,
     * which lets pruning stop at the first entry still inside the window.
     */
    private final LinkedList timestamps = new LinkedList();
    private final LinkedList values = new LinkedList();
    private final LinkedList statuses = new LinkedList();
    private final long windowMillis;
    /**
     * Per-column arrays indexed by column; each needs at least as many entries as the oldest
     * sample list has elements.
     */
    private final int[] maxAges;
    private final int[] genuineThresholds;
    private final int[] fakeThresholds;

    public StatusAccumulator(long windowMillis, int[] maxAges, int[] genuineThresholds, Object genuineValue, int[] fakeThresholds, Object fakeValue) {
        genuine = new Marker(genuineValue);
        fake = new Marker(fakeValue);
        // Entries older than windowMillis are dropped on each call.
        this.windowMillis = windowMillis;
        this.maxAges = maxAges;
        this.genuineThresholds = genuineThresholds;
        this.fakeThresholds = fakeThresholds;
    }

    private Marker computeStatus() {
        // The column count and the null flags come from the oldest sample list; a marker list
        // longer than it would index past the count arrays.
        int markCount = ((LinkedList) values.getFirst()).size();

        boolean[] notNULL = new boolean[markCount];
        int[] genuineCounts = new int[markCount];
        int[] fakeCounts = new int[markCount];

        for (int column = 0; column < markCount; column++) {
            if (((LinkedList) values.getFirst()).get(column) != null) {
                notNULL[column] = true;
            }
        }

        // Walk from the newest entry to the oldest, counting per column within its age limit
        boolean foundVector = false;
        int vectorAge = 0;
        // vectorAge is 0 for the newest entry, so maxAges[c] = 2 lets only the two newest entries
        // count for column c.
        for (int index = statuses.size() - 1; index >= 0; index--) {
            int column = 0;
            boolean vectorComplete = true;
            for (Marker status : (LinkedList<Marker>) statuses.get(index)) {
                if (notNULL[column] && vectorAge < maxAges[column]) {
                    if (status == genuine) {
                        genuineCounts[column]++;
                    } else if (status == fake) {
                        fakeCounts[column]++;
                        vectorComplete = false;
                    }
                }
                column++;
            }
            vectorAge++;

            // foundVector becomes true if any entry had no counted fake marker in any column.
            if (vectorComplete) {
                foundVector = true;
            }
        }

        int column;
        // The loop breaks at the first non-null column below its genuine threshold, so column
        // reaches markCount only when every such column passes.
        for (column = 0; column < markCount; column++) {
            if (notNULL[column] && genuineCounts[column] < genuineThresholds[column]) {
                break;
            }
        }

        // Genuine is tested first, so it wins when fake thresholds are also met; for example,
        // genuine counts {2,3} against thresholds {2,3} plus one fake-free entry give genuine.
        if (column == markCount && foundVector) {
            return genuine;
        }

        // Any single non-null column reaching its fake threshold is enough for fake.
        for (column = 0; column < markCount; column++) {
            if (notNULL[column] && fakeCounts[column] >= fakeThresholds[column]) {
                return fake;
            }
        }
        return unknown;
    }

    public final synchronized AccumulationResult accumulate(String newTag, LinkedList currentValues, LinkedList sampleValues) {
        long now = System.currentTimeMillis();
        while (!(timestamps.isEmpty())) {
            if (now - (Long) timestamps.peek() > windowMillis) {
                timestamps.remove();
                values.remove();
                statuses.remove();
            } else {
                break;
            }
        }
        if (timestamps.isEmpty()) {
            tag = "_-_-_-_-_-_-_-_-_-SuccessiveGenuineFakeStatusAccumulator.NO_TAG_-_-_-_-_-_-_-_-_-";
        }

        LinkedList markers = new LinkedList();
        for (final Object value : currentValues) {
            Marker additionalMarker;
            // Values are compared with == against the configured objects, so an equal but distinct
            // object becomes unknown.
            if (value == genuine.getValue()) {
                additionalMarker = genuine;
            } else if (value == fake.getValue()) {
                additionalMarker = fake;
            } else {
                additionalMarker = unknown;
            }
            markers.add(additionalMarker);
        }

        // A different tag discards the whole history, so counts never mix samples from two tags.
        if (!tag.equals(newTag)) {
            tag = newTag;
            timestamps.clear();
            values.clear();
            statuses.clear();
        }

        timestamps.add(now);
        values.add(sampleValues);
        statuses.add(markers);
        // The history is a new list holding the same sample lists, in the order oldest first.
        AccumulationResult accumulationResult = new AccumulationResult(computeStatus(), new ArrayList(values));
        return accumulationResult;
    }

    public static final class Marker {
        private final Object value;

        Marker(Object value) {
            this.value = value;
        }

        public final boolean isNull() {
            return this.value == null;
        }

        public final Object getValue() {
            return this.value;
        }
    }

    public static class AccumulationResult {
        private final Marker status;
        private final List history;

        AccumulationResult(Marker status, List history) {
            this.status = status;
            this.history = history;
        }

        public final Marker getStatus() {
            return this.status;
        }

        public final List getHistory() {
            return this.history;
        }
    }
}
