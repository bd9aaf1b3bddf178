/*
 * Value object for one Gaia star whose position and TESS magnitude are fixed at construction.
 * Pixel coordinates are attached only by withPixelCoordinates, which builds a new instance rather
 * than changing this one.
 */
package de.elrovan.datenbank.gaia.nearby;

/**
 * Ein Stern in der Umgebung eines Ziels mit Position, TESS-Helligkeit und (nach der Projektion auf
 * ein Pixelbild) Pixelkoordinaten; ohne Projektion sind diese NaN.
 */
public class NearbyStarDto {

	private final long sourceId;
	private final double ra;
	private final double dec;
	private final double mag;
	private final double pixelX;
	private final double pixelY;

	/**
	 * @param sourceId Gaia source_id
	 * @param ra Rektaszension in Grad
	 * @param dec Deklination in Grad
	 * @param mag TESS-Helligkeit (NaN wenn unbekannt)
	 */
	public NearbyStarDto(final long sourceId, final double ra, final double dec, final double mag) {
		// Pixel coordinates start as NaN, so callers must test them with Double.isNaN; a
		// comparison with == against NaN is always false.
		this(sourceId, ra, dec, mag, Double.NaN, Double.NaN);
	}

	public NearbyStarDto(final long sourceId, final double ra, final double dec, final double mag, final double pixelX, final double pixelY) {
		this.sourceId = sourceId;
		this.ra = ra;
		this.dec = dec;
		this.mag = mag;
		this.pixelX = pixelX;
		this.pixelY = pixelY;
	}

	/**
	 * @return eine Kopie mit den Pixelkoordinaten
	 */
	public NearbyStarDto withPixelCoordinates(final double pixelX, final double pixelY) {
		// All six fields are final, so this is the only way to attach pixel positions; the
		// receiver keeps its NaN pixels.
		return new NearbyStarDto(sourceId, ra, dec, mag, pixelX, pixelY);
	}

	public long getSourceId() {
		return sourceId;
	}

	public double getRa() {
		return ra;
	}

	public double getDec() {
		return dec;
	}

	public double getMag() {
		return mag;
	}

	public double getPixelX() {
		return pixelX;
	}

	public double getPixelY() {
		return pixelY;
	}
}
