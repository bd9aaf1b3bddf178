/*
 * A mutable data holder for one constellation. It holds the code, the German, English and Latin
 * names and the genitive, the from and to bounds in right ascension and declination, and lists of
 * image names and contained objects. It performs no validation or computation: every setter stores
 * the given value as is, and every getter returns the stored value.
 */
package de.elrovan.datamodel.impl;

import de.elrovan.datamodel.api.ISternbild;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Daten eines Sternbilds.
 */
public class Sternbild implements ISternbild {

	/**
	 * Both lists start empty, so their getters return a list rather than null until a setter is
	 * called with null.
	 */
	private List<String> bilder = new ArrayList<>();
	private List<String> objekteImSternbild = new ArrayList<>();
	/**
	 * The four bounds stay null until set, so callers must be prepared for an unknown bound.
	 */
	private Double sternbildBisDECL;
	private Double sternbildBisRA;
	private Double sternbildVonDECL;
	private Double sternbildVonRA;
	private String sternbildCode;
	private String sternbildDTBezeichnung;
	private String sternbildENGBezeichnung;
	private String sternbildLATBezeichnung;
	private String sternbildGenitiv;

	@Override
	public List<String> getBilder() {
		return bilder;
	}

	@Override
	public void setBilder(final List<String> bilder) {
		// Keeps the caller's list itself rather than a copy. Later changes to that list show up
		// here, and getBilder returns that same object.
		this.bilder = bilder;
	}

	@Override
	public List<String> getObjekteImSternbild() {
		return objekteImSternbild;
	}

	@Override
	public void setObjekteImSternbild(final List<String> objekteImSternbild) {
		// Also stores the list by reference, exactly like setBilder.
		this.objekteImSternbild = objekteImSternbild;
	}

	@Override
	public Double getSternbildBisDECL() {
		return sternbildBisDECL;
	}

	@Override
	public void setSternbildBisDECL(final Double sternbildBisDECL) {
		this.sternbildBisDECL = sternbildBisDECL;
	}

	@Override
	public Double getSternbildBisRA() {
		return sternbildBisRA;
	}

	@Override
	public void setSternbildBisRA(final Double sternbildBisRA) {
		this.sternbildBisRA = sternbildBisRA;
	}

	@Override
	public Double getSternbildVonDECL() {
		return sternbildVonDECL;
	}

	@Override
	public void setSternbildVonDECL(final Double sternbildVonDECL) {
		this.sternbildVonDECL = sternbildVonDECL;
	}

	@Override
	public Double getSternbildVonRA() {
		return sternbildVonRA;
	}

	@Override
	public void setSternbildVonRA(final Double sternbildVonRA) {
		this.sternbildVonRA = sternbildVonRA;
	}

	@Override
	public String getSternbildCode() {
		return sternbildCode;
	}

	@Override
	public void setSternbildCode(final String sternbildCode) {
		this.sternbildCode = sternbildCode;
	}

	@Override
	public String getSternbildDTBezeichnung() {
		return sternbildDTBezeichnung;
	}

	@Override
	public void setSternbildDTBezeichnung(final String sternbildDTBezeichnung) {
		this.sternbildDTBezeichnung = sternbildDTBezeichnung;
	}

	@Override
	public String getSternbildENGBezeichnung() {
		return sternbildENGBezeichnung;
	}

	@Override
	public void setSternbildENGBezeichnung(final String sternbildENGBezeichnung) {
		this.sternbildENGBezeichnung = sternbildENGBezeichnung;
	}

	@Override
	public String getSternbildLATBezeichnung() {
		return sternbildLATBezeichnung;
	}

	@Override
	public void setSternbildLATBezeichnung(final String sternbildLATBezeichnung) {
		this.sternbildLATBezeichnung = sternbildLATBezeichnung;
	}

	@Override
	public String getSternbildGenitiv() {
		return sternbildGenitiv;
	}

	@Override
	public void setSternbildGenitiv(final String sternbildGenitiv) {
		this.sternbildGenitiv = sternbildGenitiv;
	}

	@Override
	public String toString() {
		// Shows only the code and the Latin name; unset fields appear as null.
		return "Sternbild{" + sternbildCode + ", " + sternbildLATBezeichnung + "}";
	}
}
