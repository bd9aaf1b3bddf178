/*
 * Plain mutable holder for one update-index entry, filled by
 * ElrovanDownloadService.findInstallableUpdates; nothing is validated, and fields stay zero or
 * null until set.
 */
package de.elrovan.updater.ps;

public class ElrovanUpdateDto {
	private int elrovanVersion;
	private String fileName;
	/**
	 * Parsed from the third index field, so fractional sizes such as 12.5 are allowed.
	 */
	private double sizeInMb;
	/**
	 * Java version number parsed from the fourth index field.
	 */
	private int requireJavaVersion;
	public int getElrovanVersion() {
		return elrovanVersion;
	}
	public void setElrovanVersion(int elrovanVersion) {
		this.elrovanVersion = elrovanVersion;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public double getSizeInMb() {
		return sizeInMb;
	}
	public void setSizeInMb(double sizeInMb) {
		this.sizeInMb = sizeInMb;
	}
	public int getRequireJavaVersion() {
		return requireJavaVersion;
	}
	public void setRequireJavaVersion(int requireJavaVersion) {
		this.requireJavaVersion = requireJavaVersion;
	}
	@Override
	public String toString() {
		return "ElrovanUpdateDto{" +
				"elrovanVersion=" + elrovanVersion +
				", fileName=" + fileName +
				", sizeInMb=" + sizeInMb +
				", requireJavaVersion=" + requireJavaVersion +
				'}';
	}
}
