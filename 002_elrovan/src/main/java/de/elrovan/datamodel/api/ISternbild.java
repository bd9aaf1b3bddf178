/*
 * Mutable bean contract for one constellation: its code, German, English and Latin names, Latin
 * genitive, a bounding box given as from and to values of right ascension and declination, its
 * image list and the names of objects inside it. The bounds are boxed Double values, so a caller
 * must be ready for null where a bound is not set.
 */
package de.elrovan.datamodel.api;

import java.util.List;

/**
 * Die Daten eines Sternbilds.
 */
public interface ISternbild {

	List<String> getBilder();

	void setBilder(List<String> bilder);

	List<String> getObjekteImSternbild();

	void setObjekteImSternbild(List<String> objekteImSternbild);

	Double getSternbildBisDECL();

	void setSternbildBisDECL(Double sternbildBisDECL);

	Double getSternbildBisRA();

	void setSternbildBisRA(Double sternbildBisRA);

	Double getSternbildVonDECL();

	void setSternbildVonDECL(Double sternbildVonDECL);

	Double getSternbildVonRA();

	void setSternbildVonRA(Double sternbildVonRA);

	/**
	 * @return lateinische Abkürzung, z.B. "Ori"
	 */
	String getSternbildCode();

	void setSternbildCode(String sternbildCode);

	String getSternbildDTBezeichnung();

	void setSternbildDTBezeichnung(String sternbildDTBezeichnung);

	String getSternbildENGBezeichnung();

	void setSternbildENGBezeichnung(String sternbildENGBezeichnung);

	String getSternbildLATBezeichnung();

	void setSternbildLATBezeichnung(String sternbildLATBezeichnung);

	/**
	 * @return lateinischer Genitiv, z.B. "Orionis"
	 */
	String getSternbildGenitiv();

	void setSternbildGenitiv(String sternbildGenitiv);
}
