/*
 * Holds one marked transit and cannot be changed after creation. The constructor parses center and
 * width from text, so a non-numeric value throws NumberFormatException and no object is created.
 */
package de.elrovan.datenbank.phtmatches.service;

/**
 * Ein vom Nutzer markierter Transit in einem Subject: Mitte und Breite in Tagen ab Sektorbeginn.
 */
public class UserTransitDto {

	private final String subjectId;
	private final double center;
	private final double width;

	public UserTransitDto(final String subjectId, final String center, final String width) {
		this.subjectId = subjectId;
		this.center = Double.parseDouble(center);
		this.width = Double.parseDouble(width);
	}

	public String getSubjectId() {
		return subjectId;
	}

	public double getCenter() {
		return center;
	}

	public double getWidth() {
		return width;
	}
}
