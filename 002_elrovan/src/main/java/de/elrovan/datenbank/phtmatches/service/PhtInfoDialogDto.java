/*
 * Holds the nested JSON answer Subject → Metadata through getters and setters for a data binder.
 * The defaults, an empty array and a fresh Metadata, let readers walk the structure without null
 * checks until a setter stores null.
 */
package de.elrovan.datenbank.phtmatches.service;

/**
 * Antwort der Zooniverse-Schnittstelle zu einem Subject: {"subjects": [{"metadata": {...}}]}.
 */
public class PhtInfoDialogDto {

	private Subject[] subjects = new Subject[0];

	public Subject[] getSubjects() {
		return subjects;
	}

	public void setSubjects(final Subject[] subjects) {
		this.subjects = subjects;
	}

	/**
	 * Ein Subject.
	 */
	public static class Subject {

		private Metadata metadata = new Metadata();

		public Metadata getMetadata() {
			return metadata;
		}

		public void setMetadata(final Metadata metadata) {
			this.metadata = metadata;
		}
	}

	/**
	 * Metadaten eines Subjects: Beginn und Ende des TESS-Sektors in BTJD (BJD - 2457000).
	 */
	public static class Metadata {

		/**
		 * Both values stay 0.0 if the answer omits them. They are in BTJD, so add 2457000 to
		 * compare them with the BJD values from DateTimeUtil.
		 */
		private double sectorStart;
		private double sectorEnd;

		public double getSectorStart() {
			return sectorStart;
		}

		public void setSectorStart(final double sectorStart) {
			this.sectorStart = sectorStart;
		}

		public double getSectorEnd() {
			return sectorEnd;
		}

		public void setSectorEnd(final double sectorEnd) {
			this.sectorEnd = sectorEnd;
		}
	}
}
