/*
 * Declares how one catalogued object is read and written: id and change flag, names, notes,
 * images, discovery data, physical measurements, coordinates, spectral values, orbit links,
 * constellation names and survey values. Most values come as a setter, a getter and an
 * isXUnbekannt query. That query is how a caller tells an unknown value apart from a real number,
 * because primitive getters cannot return null. Many setters return boolean instead of void, and
 * several setters for named categories declare SQLException, which callers must catch or
 * propagate.
 */
package de.elrovan.datamodel.api;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

/*
 * Ein Elrovan Objekt mit den für das Tool notwendigen Werten.
 */
public interface IElrovanObjekt {

    /**
     * Declared apart from equals, which this interface leaves to Object. Implementations can
     * therefore keep identity-based equals and hashCode and still offer a separate comparison
     * against any other implementation of this interface.
     */
    boolean equalsContent(IElrovanObjekt other);

    /**
     * Redeclaring toString does not force implementers to write one, because every class inherits
     * Object.toString, which already satisfies this abstract declaration.
     */
    @Override
    String toString();

    /**
     * Paired with nichtMehrGeaendert below as a flag that can be queried and reset. The interface
     * holds no state, so which setters raise the flag is up to each implementation.
     */
    boolean isGeaendert();

    void nichtMehrGeaendert();

    /**
     * Boxed Integer, so callers must allow for null; unboxing a null result into an int throws
     * NullPointerException.
     */
    Integer getDatenid();

    /*******************************************************/
    /**                                                   **/
    /** allgemeine Daten                                  **/
    /**                                                   **/
    /*******************************************************/

    void setDatenid(Integer datenid);

    /**
     * Kategorie setzten (z.B. Planet, Stern, Deepsky).<br>
     *
     * @param objektKategorie
     */
    boolean setCategory(ObjektKategorie objektKategorie);

    /**
     * ermittelt Kategorie (z.B. Planet, Stern, Deepsky).<br>
     *
     * @return Kategorie
     */
    ObjektKategorie getCategory();

    /**
     * setzt Objekttyp
     *
     * @param objekttyp
     * @return korrekter Wert wurde gesetzt
     */
    boolean setObjekttyp(final String objekttyp) throws SQLException;

    /**
     * Objekttyp ermitteln
     *
     * @return Objekttyp
     */
    String getObjekttyp();

    /**
     * Objektnamen setzten<br>
     *
     * @param objektName
     * @return OK
     */
    boolean setObjektNamen(Set<String> objektName);

    /**
     * Objektnamen ermitteln
     *
     * @return namen des Objektes
     */
    List<String> getObjektNamen();


    /**
     * ermittelt Elrovan Objekt Autor
     *
     * @return autor
     */
    String getAutor();

    /**
     * Elrovan Objekt Autor setzen
     *
     * @param autor
     */
    void setAutor(String autor);

    /**
     * ermittelt Elrovan Objekt Bearbeitungsstand
     *
     * @return stamp
     */
    Timestamp getStamp();

    /**
     * Elrovan Objekt Bearbeitungsstand setzen
     *
     * @param timestamp
     */
    void setStamp(Timestamp timestamp);

    /**
     * Unlike the no-argument toString, this overload has no inherited body, so every
     * implementation must supply it.
     */
    String toString(List<String> labels);

    /*******************************************************/
    /**                                                   **/
    /** Werte für Planetensucheobjekt.Notiz               **/
    /**                                                   **/
    /*******************************************************/

    boolean setNotiz(String notiz);

    String getNotiz();

    /*######################################################
     #                                                    #
     # Werte für Planetensucheobjekt.Bilder               #
     #                                                    #
     ######################################################*/
    void setBilder(Set<String> bilderArray);

    /**
     * Images go in and come out as a Set, so the contract gives them no order and no duplicates.
     * Names differ: getObjektNamen returns a List although setObjektNamen takes a Set.
     */
    Set<String> getBilder();

    /*******************************************************/
    /**                                                   **/
    /** Werte für Planetensucheobjekt.Entdeckungsdatum    **/
    /**                                                   **/
    /*******************************************************/

    /**
     * Setzt das Entdeckungsdatum.<br>
     *
     * @param datum Entdeckungsdatum
     * @return korrektes Format
     */
    boolean setEntdeckungsdatum(String datum);

    /**
     * Ermittelt das Entdeckungsdatum
     *
     * @return Entdeckungsdatum
     */
    String getEntdeckungsdatum();

    /**
     * Entdeckungsjahr
     *
     * @return YEAR/Jahr
     */
    int getEntdeckungsjahr();

    /**
     * Entdeckungsjahr setzen
     *
     * @param entdeckungsjahr
     */
    void setEntdeckungsjahr(Integer entdeckungsjahr);

    /**
     * The discovery date has only this query. getEntdeckungsjahr returns a primitive int with no
     * matching unknown query, while setEntdeckungsjahr accepts a nullable Integer, so a null year
     * cannot come back as null.
     */
    boolean isEntdeckungsdatumUnbekannt();

    /**
     * Like setObjekttyp, setGalaxienform, setSternhaufenform and the other category setters, this
     * may throw SQLException, so code that fills an object field by field must handle it at each
     * such call.
     */
    boolean setEntdeckungsmethode(final String entdeckungsmethode) throws SQLException;

    String getEntdeckungsmethode();

    boolean isEntdeckungsmethodeUnbekannt();

    /**
     * Discoverers are exchanged only as a whole Set; there is no add or remove method here, so
     * changing one entry means passing a complete set to setDiscoverers.
     */
    Set<Discoverer> getDiscoverers();
    void setDiscoverers(Set<Discoverer> discoverers);

    /*******************************************************/
    /**                                                   **/
    /**	Objektmerkmale							   **/
    /**                                                   **/
    /*******************************************************/

    /**
     * ermittelt geschätztes Alter
     *
     * @return Objektalter in Milliarden Jahren
     */
    double getAlterInMrdJahre();

    /**
     * geschätztes Objektalter in Milliarden Jahren setzen
     *
     * @param alterInMrdJahre
     */
    boolean setAlterInMrdJahre(final double alterInMrdJahre);

    /**
     * Every primitive double or int getter here except getSpektralklasse2 and getEntdeckungsjahr
     * has a matching isXUnbekannt query. A caller should check it before treating the returned
     * number as a real value.
     */
    boolean isAlterInMrdJahreUnbekannt();

    /**
     * Galaxienform
     *
     * @param galaxienForm
     */
    boolean setGalaxienform(final String galaxienForm) throws SQLException;

    String getGalaxienform();

    boolean isGalaxienformUnbekannt();

    /**
     * Galaxienart
     *
     * @param galaxienArt
     */
    boolean setGalaxienart(final String galaxienArt) throws SQLException;

    String getGalaxienart();

    boolean isGalaxienartUnbekannt();

    /**
     * ermittelt den Wert der Rotverschiebung
     *
     * @return Rotverschiebung
     */
    double getRotverschiebung();

    /**
     * setzt die Rotverschiebung
     *
     * @param rotverschiebung
     */
    boolean setRotverschiebung(final double rotverschiebung);

    boolean isRotverschiebungUnbekannt();

    /**
     * ermittelt Sternentstehung
     *
     * @return Sternentstehung
     */
    int getSternentstehung();

    /**
     * The parameter name speaks of milliards of years, yet setter and getter both use int, so a
     * value such as 1.5 cannot pass through this contract unrounded.
     */
    boolean setSternentstehung(final int sternentstehungInMrdJahre);

    boolean isSternentstehungUnbekannt();

    /**
     * Sternhaufenform
     *
     * @param string
     */
    boolean setSternhaufenform(String string) throws SQLException;

    String getSternhaufenform();

    boolean isSternhaufenformUnbekannt();

    /**
     * Nebelform
     *
     * @param string
     */
    boolean setNebelform(String string) throws SQLException;

    String getNebelform();

    boolean isNebelformUnbekannt();

    /**
     * BV-Wert setzen
     *
     * @param BV
     */
    boolean setBV(final double BV);

    double getBV();

    boolean isBVUnbekannt();

    boolean setMetallizitaet(final double metallizitaet);

    double getMetallizitaet();

    boolean isMetallizitaetUnbekannt();

    boolean setEntfernung(final double entfernung);

    double getEntfernung();

    boolean isEntfernungUnbekannt();

    boolean setDurchmesser(final double durchmesser);

    double getDurchmesser();

    boolean isDurchmesserUnbekannt();

    boolean setGalaxienDurchmesserInLy(final double durchmesserInLy);

    double getGalaxienDurchmesserInLy();

    /**
     * The spelling differs from the getter above (Galaxiendurchmesser versus GalaxienDurchmesser),
     * so searches and implementations must use the exact names.
     */
    boolean isGalaxiendurchmesserInLyUnbekannt();

    boolean setMasse(final double masse);

    double getMasse();

    boolean isMasseUnbekannt();

    boolean setUmlaufszeit(final double umlaufszeitUmSLichtInTagen);

    double getUmlaufszeit();

    boolean isUmlaufszeitUnbekannt();

    boolean setExzentritaet(final double exzentritaet);

    double getExzentritaet();

    boolean isExzentritaetUnbekannt();

    boolean setTemperatur(final double temperatur);

    double getTemperatur();

    boolean isTemperaturUnbekannt();

    boolean setAlbedo(final double albedo);

    double getAlbedo();

    boolean isAlbedoUnbekannt();

    boolean setGeschwindigkeit(final double geschwindigkeit);

    double getGeschwindigkeit();

    boolean isGeschwindigkeitUnbekannt();

    boolean setScheinbareHelligkeit(final double scheinbareHelligkeit);

    double getScheinbareHelligkeit();

    boolean isScheinbareHelligkeitUnbekannt();

    boolean setAbsoluteHelligkeit(final double absoluteHelligkeit);

    double getAbsoluteHelligkeit();

    boolean isAbsoluteHelligkeitUnbekannt();

    boolean setFlaechenhelligkeit(final double scheinbareFlaechenhelligkeit);

    double getFlaechenhelligkeit();

    boolean isFlaechenhelligkeitUnbekannt();

    /*******************************************************/
    /**                                                   **/
    /**	Koordinaten								   **/
    /**                                                   **/
    /*******************************************************/

    /**
     * setzt die Rektaszension
     *
     * @param ra Rektaszension
     */
    boolean setRA(final double ra);

    /**
     * RA and DECL have no boxed form in this interface, so an unknown right ascension can only be
     * signalled through isRaUnbekannt.
     */
    double getRA();

    boolean isRaUnbekannt();

    /**
     * setzt die Deklination
     *
     * @param declination Deklination
     */
    boolean setDECL(final double declination);

    double getDECL();

    boolean isDeclUnbekannt();

    /**
     * A single query for both coordinates; how it combines isRaUnbekannt and isDeclUnbekannt is
     * left to each implementation.
     */
    boolean isKoordinatenUnbekannt();

    /*******************************************************/
    /**                                                   **/
    /**	Spektralklasse							   **/
    /**                                                   **/
    /*******************************************************/
    boolean setSpektralklasse(final String name) throws SQLException;

    String getSpektralklasse();

    boolean isSpektralklasseUnbekannt();

    /*******************************************************/
    /**                                                   **/
    /**	Spektralklasse2							   **/
    /**                                                   **/
    /*******************************************************/
    boolean setSpektralklasse2(final double spektralklasse2) throws SQLException;

    /**
     * Unlike the neighbouring values, Spektralklasse2 has no unknown query, although its numeric
     * setter may still throw SQLException.
     */
    double getSpektralklasse2();

    /*******************************************************/
    /**                                                   **/
    /**	Leuchtkraftklasse							   **/
    /**                                                   **/
    /*******************************************************/
    boolean setLeuchtkraftklasse(final String name) throws SQLException;

    String getLeuchtkraftklasse();

    boolean isLeuchtkraftklasseUnbekannt();

    /*******************************************************/
    /**                                                   **/
    /** Planet und Monde								   **/
    /**                                                   **/
    /*******************************************************/
    boolean setUmkreistObjekt(final String name) throws SQLException;

    String getUmkreistObjekt();

    /**
     * The orbited object is held both as a name and as a boxed data id, and each is set through
     * its own method. Nothing in this contract keeps the two consistent, so callers that change
     * one should consider the other.
     */
    boolean setUmkreistDatenId(final Integer umkreistDatenId) throws SQLException;

    Integer getUmkreistDatenId();

    void setWirdUmkreistVon(final Set<String> pwirdUmkreistVon);

    /**
     * Names and ids of orbiting objects are separate Sets with no shared order, so this interface
     * gives no way to match a name to its id pairwise.
     */
    void setWirdUmkreistVonIDs(final Set<Integer> pwirdUmkreistVonDatenIDs);

    Set<String> getWirdUmkreistVonNamen();

    Set<Integer> getWirdUmkreistVonIDs();


    /*******************************************************/
    /**                                                   **/
    /**	Sternbilddaten							   **/
    /**                                                   **/
    /*******************************************************/
    void setSternbildDTBezeichnung(final String sternbildDTBez);

    String getSternbildDTBezeichnung();

    void setSternbildENGBezeichnung(final String sternbildENGBez);

    String getSternbildENGBezeichnung();

    void setSternbildLATBezeichnung(final String sternbildLATBez);

    String getSternbildLATBezeichnung();

    /**
     * Of the constellation setters, only the code setter returns boolean; the three name setters
     * return void.
     */
    boolean setSternbildCode(final String sternbildCode);

    String getSternbildCode();

    boolean isSternbildUnbekannt();

    void setEntdeckungBestaetigt(final boolean istBestaetigt);

    boolean isEntdeckungBestaetigt();

    /**
     * The survey values from here on use void setters, unlike most measurement setters above,
     * which return boolean.
     */
    double getGaiaRvError();

    void setGaiaRvError(double gaiaRvError);

    boolean isGaiaRvErrorUnbekannt();

    double getGaiaRuwe();

    void setGaiaRuwe(double gaiaRuwe);

    boolean isGaiaRuweUnbekannt();

    double getGaiaAstroExNoiseSig();

    void setGaiaAstroExNoiseSig(final double gaiaAstroExNoiseSig);

    boolean isGaiaAstroExNoiseSigUnbekannt();

    /**
     * Held as an object reference rather than a primitive, yet still paired with an unknown query,
     * so callers have both null and isGaiaNonSingleUnbekannt to consider.
     */
    GaiaNonSingleStar getGaiaNonSingle();

    void setGaiaNonSingle(GaiaNonSingleStar gaiaNonSingle);

    boolean isGaiaNonSingleUnbekannt();

    /**
     * BibCode has no unknown query; as a String, its absence can show as null or as empty text,
     * and Check.isEmpty treats both, along with blank text, as empty.
     */
    String getBibCode();

    void setBibCode(final String bibCode);


}
