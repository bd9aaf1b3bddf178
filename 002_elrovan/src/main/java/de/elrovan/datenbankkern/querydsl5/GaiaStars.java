/*
 * Carries one record with two required integer keys, id and datenid, and four optional values.
 * Each field has a plain getter and setter, and toString prints the fields in the order they are
 * declared. The Bean Validation annotations take effect only when a validator checks the object.
 */
package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class GaiaStars {

    private Double astroExNoiseSig;

    @NotNull
    private Integer datenid;

    @NotNull
    private Integer id;

    /**
     * A validator limits this free text to 30 characters, and null is allowed.
     */
    @Size(max = 30)
    private String nonSingle;

    private Double ruwe;

    private Double rvError;

    public Double getAstroExNoiseSig() {
        return astroExNoiseSig;
    }

    public void setAstroExNoiseSig(final Double pAstroExNoiseSig) {
        astroExNoiseSig = pAstroExNoiseSig;
    }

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

    public String getNonSingle() {
        return nonSingle;
    }

    public void setNonSingle(final String pNonSingle) {
        nonSingle = pNonSingle;
    }

    public Double getRuwe() {
        return ruwe;
    }

    public void setRuwe(final Double pRuwe) {
        ruwe = pRuwe;
    }

    public Double getRvError() {
        return rvError;
    }

    public void setRvError(final Double pRvError) {
        rvError = pRvError;
    }

    @Override
    public String toString() {
        // For example, with only id 7 and datenid 3 set, the result is astroExNoiseSig = null,
        // datenid = 3, id = 7, nonSingle = null, ruwe = null, rvError = null.
        final StringBuilder builder = new StringBuilder();
        builder.append("astroExNoiseSig = ").append(astroExNoiseSig).append(", ");
        builder.append("datenid = ").append(datenid).append(", ");
        builder.append("id = ").append(id).append(", ");
        builder.append("nonSingle = ").append(nonSingle).append(", ");
        builder.append("ruwe = ").append(ruwe).append(", ");
        builder.append("rvError = ").append(rvError);
        return builder.toString();
    }

}
