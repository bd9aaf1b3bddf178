/*
 * Holds the final verdict for one candidate. It carries the name, transit events, disposition, the
 * underlying vetting result, per-outcome test counts, failure and warning reasons, and text.
 * Instances come only from the nested Builder, whose setters store values as given. build hands
 * the builder to the private constructor, which snapshots the lists as unmodifiable copies and
 * replaces nulls with defaults. The counts are stored as given, with no check that they add up.
 */
package de.elrovan.platte.vetting;

import de.elrovan.platte.dto.LatteTransitEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LatteCandidateDisposition {

    private final String candidateName;
    private final String transitsSummary;
    private final List<LatteTransitEvent> transitEvents;
    private final LatteVettingDisposition disposition;
    private final LatteVettingResult vettingResult;
    private final int totalTests;
    private final int evaluatedCount;
    private final int passedCount;
    private final int warningCount;
    private final int failedCount;
    private final int skippedCount;
    private final List<String> failedReasons;
    private final List<String> warningReasons;
    private final String summary;
    private final String verdictDetails;

    /**
     * Lists are copied at build time, so later changes to a list passed to the builder never reach
     * this object; a null list becomes an empty one.
     */
    private LatteCandidateDisposition(Builder builder) {
        this.candidateName = builder.candidateName;
        this.transitsSummary = builder.transitsSummary;
        this.transitEvents = builder.transitEvents != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.transitEvents))
                : Collections.emptyList();
        // A missing disposition defaults to PLANET_CANDIDATE, so a build without one reads as a
        // candidate instead of failing.
        this.disposition = builder.disposition != null ? builder.disposition : LatteVettingDisposition.PLANET_CANDIDATE;
        // candidateName, transitsSummary and vettingResult are kept as given and may be null.
        this.vettingResult = builder.vettingResult;
        this.totalTests = builder.totalTests;
        this.evaluatedCount = builder.evaluatedCount;
        this.passedCount = builder.passedCount;
        this.warningCount = builder.warningCount;
        this.failedCount = builder.failedCount;
        this.skippedCount = builder.skippedCount;
        this.failedReasons = builder.failedReasons != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.failedReasons))
                : Collections.emptyList();
        this.warningReasons = builder.warningReasons != null
                ? Collections.unmodifiableList(new ArrayList<>(builder.warningReasons))
                : Collections.emptyList();
        // A null summary or verdict text is stored as an empty string, so these getters never
        // return null.
        this.summary = builder.summary != null ? builder.summary : "";
        this.verdictDetails = builder.verdictDetails != null ? builder.verdictDetails : "";
    }

    public String getCandidateName() {
        return candidateName;
    }

    public String getTransitsSummary() {
        return transitsSummary;
    }

    /**
     * The returned list is unmodifiable, and calls to add or remove throw
     * UnsupportedOperationException; the same holds for both reason lists.
     */
    public List<LatteTransitEvent> getTransitEvents() {
        return transitEvents;
    }

    public LatteVettingDisposition getDisposition() {
        return disposition;
    }

    public LatteVettingResult getVettingResult() {
        return vettingResult;
    }

    public int getTotalTests() {
        return totalTests;
    }

    public int getEvaluatedCount() {
        return evaluatedCount;
    }

    public int getPassedCount() {
        return passedCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public List<String> getFailedReasons() {
        return failedReasons;
    }

    public List<String> getWarningReasons() {
        return warningReasons;
    }

    public String getSummary() {
        return summary;
    }

    public String getVerdictDetails() {
        return verdictDetails;
    }

    /**
     * Every field starts as null or 0 until it is set. Each setter overwrites the field and
     * returns the builder for chaining. Lists are held by reference until build copies them, so
     * changes made to them before build are still picked up.
     */
    public static class Builder {

        private String candidateName;
        private String transitsSummary;
        private List<LatteTransitEvent> transitEvents;
        private LatteVettingDisposition disposition;
        private LatteVettingResult vettingResult;
        private int totalTests;
        private int evaluatedCount;
        private int passedCount;
        private int warningCount;
        private int failedCount;
        private int skippedCount;
        private List<String> failedReasons;
        private List<String> warningReasons;
        private String summary;
        private String verdictDetails;

        public Builder candidateName(String candidateName) {
            this.candidateName = candidateName;
            return this;
        }

        public Builder transitsSummary(String transitsSummary) {
            this.transitsSummary = transitsSummary;
            return this;
        }

        public Builder transitEvents(List<LatteTransitEvent> transitEvents) {
            this.transitEvents = transitEvents;
            return this;
        }

        public Builder disposition(LatteVettingDisposition disposition) {
            this.disposition = disposition;
            return this;
        }

        public Builder vettingResult(LatteVettingResult vettingResult) {
            this.vettingResult = vettingResult;
            return this;
        }

        public Builder totalTests(int totalTests) {
            this.totalTests = totalTests;
            return this;
        }

        public Builder evaluatedCount(int evaluatedCount) {
            this.evaluatedCount = evaluatedCount;
            return this;
        }

        public Builder passedCount(int passedCount) {
            this.passedCount = passedCount;
            return this;
        }

        public Builder warningCount(int warningCount) {
            this.warningCount = warningCount;
            return this;
        }

        public Builder failedCount(int failedCount) {
            this.failedCount = failedCount;
            return this;
        }

        public Builder skippedCount(int skippedCount) {
            this.skippedCount = skippedCount;
            return this;
        }

        public Builder failedReasons(List<String> failedReasons) {
            this.failedReasons = failedReasons;
            return this;
        }

        public Builder warningReasons(List<String> warningReasons) {
            this.warningReasons = warningReasons;
            return this;
        }

        public Builder summary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder verdictDetails(String verdictDetails) {
            this.verdictDetails = verdictDetails;
            return this;
        }

        /**
         * Each call makes a new, independent instance from the builder's current state, so one
         * builder can produce several dispositions.
         */
        public LatteCandidateDisposition build() {
            return new LatteCandidateDisposition(this);
        }
    }
}
