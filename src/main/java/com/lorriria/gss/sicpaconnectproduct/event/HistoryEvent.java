package com.lorriria.gss.sicpaconnectproduct.event;

/**
 * The stored history changed.
 */
public class HistoryEvent {

    /**
     * The product shown got a new final score.
     */
    public static class FinalScoreEvent {

        /**
         * The outer HistoryEvent only groups this event and holds no state.
         */
        private final int finalScore;

        public FinalScoreEvent(int finalScore) {
            this.finalScore = finalScore;
        }

        public int getFinalScore() {
            return finalScore;
        }
    }
}
