/*
 * Carries four values, id, datenid, innerHz and outerHz, each with a plain getter and setter, and
 * a toString that prints them in order. All four are @NotNull, so a validated object has none of
 * them unset.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;

public class HabitableZone {

    @NotNull
    private Integer datenid;

    @NotNull
    private Integer id;

    /**
     * No code here requires innerHz to be below outerHz, and both setters accept any Double.
     */
    @NotNull
    private Double innerHz;

    @NotNull
    private Double outerHz;

    public Integer getDatenid() {
        return datenid;
    }

    public void setDatenid(final Integer pDatenid) {
        datenid = pDatenid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public Double getInnerHz() {
        return innerHz;
    }

    public void setInnerHz(final Double pInnerHz) {
        innerHz = pInnerHz;
    }

    public Double getOuterHz() {
        return outerHz;
    }

    public void setOuterHz(final Double pOuterHz) {
        outerHz = pOuterHz;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("datenid = ").append(datenid).append(", ");
        builder.append("id = ").append(id).append(", ");
        builder.append("innerHz = ").append(innerHz).append(", ");
        builder.append("outerHz = ").append(outerHz);
        return builder.toString();
    }

}
