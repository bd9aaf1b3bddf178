/*
 * Holds one row keyed by a required ticId, with six numbered sets of three values each: a sector
 * count, a period and a target offset. The sets are separate fields rather than an array, so code
 * that walks them must name each of the six getters; only the shared numeric suffix ties set n
 * together across the three groups. Every value uses a wrapper type, so an absent column stays
 * null and a getter returns null, not 0. toString lists all nineteen fields in declaration order,
 * with the groups first and ticId last.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;

public class PhtEbCandidateTce {

    /**
     * Integer counts for sets 1 to 6. None carries a validation constraint, so any of them may be
     * null or negative.
     */
    private Integer numSectors1;

    private Integer numSectors2;

    private Integer numSectors3;

    private Integer numSectors4;

    private Integer numSectors5;

    private Integer numSectors6;

    /**
     * Period values for sets 1 to 6, stored as Double. No annotation or setter tests the range, so
     * any double value, including NaN, is stored as given.
     */
    private Double period1;

    private Double period2;

    private Double period3;

    private Double period4;

    private Double period5;

    private Double period6;

    /**
     * Offsets for sets 1 to 6. Like the periods, they are unconstrained Doubles, and a null offset
     * next to a non-null period is allowed.
     */
    private Double targetOffset1;

    private Double targetOffset2;

    private Double targetOffset3;

    private Double targetOffset4;

    private Double targetOffset5;

    private Double targetOffset6;

    @NotNull
    private Long ticId;

    /**
     * Each getter returns the stored reference unchanged, and each setter overwrites it without
     * any check; setting a slot to null clears it.
     */
    public Integer getNumSectors1() {
        return numSectors1;
    }

    public void setNumSectors1(Integer numSectors1) {
        this.numSectors1 = numSectors1;
    }

    public Integer getNumSectors2() {
        return numSectors2;
    }

    public void setNumSectors2(Integer numSectors2) {
        this.numSectors2 = numSectors2;
    }

    public Integer getNumSectors3() {
        return numSectors3;
    }

    public void setNumSectors3(Integer numSectors3) {
        this.numSectors3 = numSectors3;
    }

    public Integer getNumSectors4() {
        return numSectors4;
    }

    public void setNumSectors4(Integer numSectors4) {
        this.numSectors4 = numSectors4;
    }

    public Integer getNumSectors5() {
        return numSectors5;
    }

    public void setNumSectors5(Integer numSectors5) {
        this.numSectors5 = numSectors5;
    }

    public Integer getNumSectors6() {
        return numSectors6;
    }

    public void setNumSectors6(Integer numSectors6) {
        this.numSectors6 = numSectors6;
    }

    public Double getPeriod1() {
        return period1;
    }

    public void setPeriod1(Double period1) {
        this.period1 = period1;
    }

    public Double getPeriod2() {
        return period2;
    }

    public void setPeriod2(Double period2) {
        this.period2 = period2;
    }

    public Double getPeriod3() {
        return period3;
    }

    public void setPeriod3(Double period3) {
        this.period3 = period3;
    }

    public Double getPeriod4() {
        return period4;
    }

    public void setPeriod4(Double period4) {
        this.period4 = period4;
    }

    public Double getPeriod5() {
        return period5;
    }

    public void setPeriod5(Double period5) {
        this.period5 = period5;
    }

    public Double getPeriod6() {
        return period6;
    }

    public void setPeriod6(Double period6) {
        this.period6 = period6;
    }

    public Double getTargetOffset1() {
        return targetOffset1;
    }

    public void setTargetOffset1(Double targetOffset1) {
        this.targetOffset1 = targetOffset1;
    }

    public Double getTargetOffset2() {
        return targetOffset2;
    }

    public void setTargetOffset2(Double targetOffset2) {
        this.targetOffset2 = targetOffset2;
    }

    public Double getTargetOffset3() {
        return targetOffset3;
    }

    public void setTargetOffset3(Double targetOffset3) {
        this.targetOffset3 = targetOffset3;
    }

    public Double getTargetOffset4() {
        return targetOffset4;
    }

    public void setTargetOffset4(Double targetOffset4) {
        this.targetOffset4 = targetOffset4;
    }

    public Double getTargetOffset5() {
        return targetOffset5;
    }

    public void setTargetOffset5(Double targetOffset5) {
        this.targetOffset5 = targetOffset5;
    }

    public Double getTargetOffset6() {
        return targetOffset6;
    }

    public void setTargetOffset6(Double targetOffset6) {
        this.targetOffset6 = targetOffset6;
    }

    public Long getTicId() {
        return ticId;
    }

    public void setTicId(Long ticId) {
        this.ticId = ticId;
    }

    /**
     * Concatenation turns each null into the text null. A row with only ticId set therefore prints
     * eighteen null entries before it, ending for example in ", ticId = 42".
     */
    @Override
    public String toString() {
        return "numSectors1 = " + numSectors1 + ", " +
                "numSectors2 = " + numSectors2 + ", " +
                "numSectors3 = " + numSectors3 + ", " +
                "numSectors4 = " + numSectors4 + ", " +
                "numSectors5 = " + numSectors5 + ", " +
                "numSectors6 = " + numSectors6 + ", " +
                "period1 = " + period1 + ", " +
                "period2 = " + period2 + ", " +
                "period3 = " + period3 + ", " +
                "period4 = " + period4 + ", " +
                "period5 = " + period5 + ", " +
                "period6 = " + period6 + ", " +
                "targetOffset1 = " + targetOffset1 + ", " +
                "targetOffset2 = " + targetOffset2 + ", " +
                "targetOffset3 = " + targetOffset3 + ", " +
                "targetOffset4 = " + targetOffset4 + ", " +
                "targetOffset5 = " + targetOffset5 + ", " +
                "targetOffset6 = " + targetOffset6 + ", " +
                "ticId = " + ticId;
    }

}
