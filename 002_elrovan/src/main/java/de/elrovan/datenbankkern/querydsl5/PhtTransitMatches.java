/*
 * Holds one row of transit match data as a mutable bean, keyed by an Integer id and tied to a Long
 * ticId. Six fields carry @NotNull and three strings carry length caps; these are enforced only
 * when a Bean Validation validator runs, never by the setters. toString emits all twelve fields in
 * declaration order.
 */
package de.elrovan.datenbankkern.querydsl5;

import java.sql.Timestamp;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class PhtTransitMatches {

    /**
     * A Boolean wrapper, so besides true and false it can be null, which a caller must handle
     * before unboxing it to boolean.
     */
    private Boolean checked;

    /**
     * Required, unlike periodDays and periodDaysError, which may both be null.
     */
    @NotNull
    private Double epochBjd;

    @NotNull
    private Double epochBjdError;

    /**
     * Timestamp is mutable. The setter stores the caller's object and the getter hands back that
     * same object, so a change made through either reference shows up in this bean.
     */
    @NotNull
    private Timestamp exofopEntryCreated;

    @Size(max = 10)
    private String exofopState;

    @NotNull
    private Integer id;

    private Long matchedSubjectId;

    private Double periodDays;

    private Double periodDaysError;

    /**
     * Must be non-null and no longer than 30 characters once validated. By contrast, exofopState
     * has a cap of 10 but may be null.
     */
    @Size(max = 30)
    @NotNull
    private String planetId;

    @NotNull
    private Long ticId;

    /**
     * Capped at 256 characters on validation. toString prints it verbatim, so a long comment makes
     * the whole string long as well.
     */
    @Size(max = 256)
    private String userComment;

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Double getEpochBjd() {
        return epochBjd;
    }

    public void setEpochBjd(Double epochBjd) {
        this.epochBjd = epochBjd;
    }

    public Double getEpochBjdError() {
        return epochBjdError;
    }

    public void setEpochBjdError(Double epochBjdError) {
        this.epochBjdError = epochBjdError;
    }

    public Timestamp getExofopEntryCreated() {
        return exofopEntryCreated;
    }

    public void setExofopEntryCreated(Timestamp exofopEntryCreated) {
        this.exofopEntryCreated = exofopEntryCreated;
    }

    public String getExofopState() {
        return exofopState;
    }

    public void setExofopState(String exofopState) {
        this.exofopState = exofopState;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getMatchedSubjectId() {
        return matchedSubjectId;
    }

    public void setMatchedSubjectId(Long matchedSubjectId) {
        this.matchedSubjectId = matchedSubjectId;
    }

    public Double getPeriodDays() {
        return periodDays;
    }

    public void setPeriodDays(Double periodDays) {
        this.periodDays = periodDays;
    }

    public Double getPeriodDaysError() {
        return periodDaysError;
    }

    public void setPeriodDaysError(Double periodDaysError) {
        this.periodDaysError = periodDaysError;
    }

    public String getPlanetId() {
        return planetId;
    }

    public void setPlanetId(String planetId) {
        this.planetId = planetId;
    }

    public Long getTicId() {
        return ticId;
    }

    public void setTicId(Long ticId) {
        this.ticId = ticId;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    @Override
    public String toString() {
        return "checked = " + checked + ", " +
                "epochBjd = " + epochBjd + ", " +
                "epochBjdError = " + epochBjdError + ", " +
                "exofopEntryCreated = " + exofopEntryCreated + ", " +
                "exofopState = " + exofopState + ", " +
                "id = " + id + ", " +
                "matchedSubjectId = " + matchedSubjectId + ", " +
                "periodDays = " + periodDays + ", " +
                "periodDaysError = " + periodDaysError + ", " +
                "planetId = " + planetId + ", " +
                "ticId = " + ticId + ", " +
                "userComment = " + userComment;
    }

}
