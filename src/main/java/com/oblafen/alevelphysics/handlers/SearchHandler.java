package com.oblafen.alevelphysics.handlers;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Returns list of most relevant results from a search query,
 * scored on the content and expanded content of each card.
 */

public class SearchHandler {

    private Activity activity;

    /**
     * Class that searches for the most relevant result using the content and expanded content of each card.
     * @param activity activity from which search is conducted
     */
    public SearchHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param query search query
     * @return a String[] with the card names arranged in
     * order of best match to worst match
     */
    public String[] getSearchResults(String query) {
        List<CardNameScore> cardNameScoreList = new ArrayList<>();
        CardHandler cardHandler = new CardHandler(activity, "Searchpage");

        for (String cardName : cardHandler.getAllCardNamesInAllSubjects()) {
            int score = cardMatchScore(cardHandler.getContent(cardName), query);

            // 0.6 weightage given to expanded matches
            try {
                // score is an int, so the compound assignment truncates the weighted value: an
                // expanded score of 51 adds 30, not 30.6.
                score += cardMatchScore(cardHandler.getContent(cardName+"Expanded"), query)*0.6;
            } catch (Exception e) {
                // Cards without expanded content keep their base score
            }
            // Cards with no match are left out.
            if (score > 0) {
                CardNameScore cardNameScore = new CardNameScore(cardName, score);
                cardNameScoreList.add(cardNameScore);
            }
        }
        Collections.sort(cardNameScoreList, new Comparator<CardNameScore>() {
            @Override
            public int compare(CardNameScore o1, CardNameScore o2) {
                if(o1.getMatchScore() < o2.getMatchScore()) return 1;
                if(o1.getMatchScore() > o2.getMatchScore()) return -1;
                return 0;
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        });

        List<String> finalNameList = new ArrayList<>();
        // Only take 6 results
        for (CardNameScore cns : cardNameScoreList.subList(0, Math.min(6, cardNameScoreList.size()))) {
            finalNameList.add(cns.getCardName());
        }

        return finalNameList.toArray(new String[finalNameList.size()]);
    }

    /**
     * Method to score the passed card on the number of search criteria matched. A bonus score is
     * given when the criterion is found in the header and keyword lines of the card rather
     * than the info/detail. Furthermore, a bonus score is also given when several query words
     * match the same line.
     *
     * @param cardContent set of strings containing all the text in the card.
     * @param query       word or question to find specific matches for.
     * @return int value of score.
     */
    private int cardMatchScore(String[] cardContent, String query) {
        int score = 0;

        // Apostrophes in the query are ignored, and its words are lowercased like the content lines.
        String[] queryWords = (query.contains("'") ? query.replace("'", "") : query).toLowerCase()
                .split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*|[\"]*]+");

        for (String line : cardContent) {
            // Counts matches on the current line. Three query words on one plain line score 1 + 31
            // + 61 = 93; on a hdr or key line each match adds another 50.
            int matchesOnLine = 0;

            // Checks for each word in query.
            for (String word : queryWords) {
                line = line.toLowerCase();

                // If a word ends with s and is longer than two characters then remove it.
                if(word.length() > 2 && word.endsWith("s")) {
                    // "forces" becomes "force", while "is" keeps its s.
                    word = word.substring(0, word.length()-1);
                }

                // Apostrophes in the content are ignored as well.
                if (line.contains("'")) {
                    line = line.replace("'", "");
                }

                // Checks for a word match after the line's four-character label. An empty word, left
                // by a leading space or mark in the query, matches nothing.
                if (word.length() > 0 && line.substring(4).contains(word)) {
                    score += 1;

                    // For each earlier word match on this line, 30 bonus points are given.
                    if (matchesOnLine > 0) {
                        score += matchesOnLine * 30;
                    }

                    matchesOnLine += 1;

                    // Bonus score if matches lines labelled as header or keyword.
                    if (line.startsWith("hdr") || line.startsWith("key")) {
                        score += 50;
                    }
                }
            }
        }

        return score;
    }

    /* Used so that we can use the .sort() method of java lists */
    private class CardNameScore {
        private String cardName;
        private int matchScore;

        public CardNameScore(String cardName, int matchScore) {
            this.cardName = cardName;
            this.matchScore = matchScore;
        }

        public String getCardName() {
            return cardName;
        }

        public int getMatchScore() {
            return matchScore;
        }
    }
}
