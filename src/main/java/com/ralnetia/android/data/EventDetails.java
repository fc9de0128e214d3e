/*
 * Bundles what is known about one event's details: the sport tree it came from, vote counts, odds,
 * and flags for which extra sections are available. The event itself is pulled out of that sport
 * tree at construction. Vote and Odds are nested value holders. Odds can also report whether its
 * fractional odds are complete for a two-way or three-way market.
 */
package com.ralnetia.android.data;

public class EventDetails {
    private Vote vote;
    private Odds odds;
    private boolean hasLineups, hasLineupsImage, hasStandings, hasStatistics, hasComments, hasIncidents, hasHighlights;
    private Sport sport;
    private Event event;

    public EventDetails(Sport sport, Vote vote, Odds odds, boolean hasLineups, boolean hasLineupsImage, boolean hasStandings, boolean hasStatistics,
                        boolean hasComments, boolean hasIncidents, boolean hasHighlights) {
        this.sport = sport;
        this.vote = vote;
        this.odds = odds;
        this.hasLineups = hasLineups;
        this.hasLineupsImage = hasLineupsImage;
        this.hasStandings = hasStandings;
        this.hasStatistics = hasStatistics;
        this.hasComments = hasComments;
        this.hasIncidents = hasIncidents;
        this.hasHighlights = hasHighlights;
        // Takes the first event of the first tournament. The sport must therefore hold at least
        // one tournament, and that tournament must hold at least one event, or this lookup fails.
        event = sport.getTournamentsList().get(0).getEventsList().get(0);
    }

    public Event getEvent() {
        return event;
    }

    public Sport getSport() {
        return sport;
    }

    public Vote getVote() {
        return vote;
    }

    public Odds getOdds() {
        return odds;
    }

    public boolean getHasLineups() {
        return hasLineups;
    }

    public boolean getHasLineupsImage() {
        return hasLineupsImage;
    }

    public boolean getHasStandings() {
        return hasStandings;
    }

    public boolean getHasStatistics() {
        return hasStatistics;
    }

    public boolean getHasComments() {
        return hasComments;
    }

    public boolean getHasHighlights() {
        return hasHighlights;
    }

    /**
     * Three vote counts, held in 1, X, 2 order.
     */
    public static class Vote {
        public int vote1, vote2, voteX;

        /**
         * Arguments are taken in 1, X, 2 order, not in the field declaration order.
         */
        public Vote(int vote1, int voteX, int vote2) {
            this.vote1 = 0;
            this.voteX = 0;
            this.vote2 = 0;
            this.vote1 = vote1;
            this.voteX = voteX;
            this.vote2 = vote2;
        }

        public int getVote1() {
            return vote1;
        }

        public int getVoteX() {
            return voteX;
        }

        public int getVote2() {
            return vote2;
        }

        /**
         * Prints in 1, X, 2 order, e.g. Vote(10, 3, 5) gives "Vote: 10 3 5".
         */
        public String toString() {
            return "Vote: " + this.getVote1() + " " + this.getVoteX() + " " + this.getVote2();
        }
    }

    public static class Odds {
        private String odds1, oddsX, odds2, fractionalOdds1, fractionalOddsX, fractionalOdds2;

        /**
         * Parameter X fills oddsX. Both the decimal and the fractional triples are passed in 1, X,
         * 2 order.
         */
        public Odds(String odds1, String X, String odds2, String fractionalOdds1, String fractionalOddsX, String fractionalOdds2) {
            this.odds1 = odds1;
            this.oddsX = X;
            this.odds2 = odds2;
            this.fractionalOdds1 = fractionalOdds1;
            this.fractionalOddsX = fractionalOddsX;
            this.fractionalOdds2 = fractionalOdds2;
        }

        public String getOdd1() {
            return odds1;
        }

        public String getOddX() {
            return oddsX;
        }

        public String getOdd2() {
            return odds2;
        }

        public String getfractionalOdds1() {
            return fractionalOdds1;
        }

        public String getfractionalOddsX() {
            return fractionalOddsX;
        }

        public String getfractionalOdds2() {
            return fractionalOdds2;
        }

        /**
         * When twoRowSport is true, only fractional 1 and 2 are required, so a null
         * fractionalOddsX still gives true. Otherwise all three are required. Any required value
         * that is null or empty makes the result false.
         */
        public boolean hasFractions(boolean twoRowSport) {
            boolean returnValue = true;

            if (twoRowSport) {
                if (fractionalOdds1 == null || fractionalOdds2 == null || fractionalOdds1.equals("") || fractionalOdds2.equals("")) {
                    returnValue = false;
                }
            } else {
                if (fractionalOdds1 == null || fractionalOddsX == null || fractionalOdds2 == null || fractionalOdds1.equals("") || fractionalOddsX.equals("") || fractionalOdds2.equals("")) {
                    returnValue = false;
                }
            }

            return returnValue;
        }

        @Override
        public String toString() {
            // Lists the decimal odds only; the fractional values are not printed.
            return "Odds: " + this.getOdd1() + " " + this.getOddX() + " " + this.getOdd2();
        }
    }
}
