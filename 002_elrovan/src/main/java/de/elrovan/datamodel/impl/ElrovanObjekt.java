/*
 * Holds one mutable record describing a celestial object: its names, images, discoverers and
 * constellation, its physical, photometric and orbital values, and its Gaia quality figures. Most
 * properties have a setter, a getter that replaces null with a default such as "" or "unbekannt",
 * and an ...Unbekannt check that compares the field against a sentinel value. Change tracking
 * hashes every field: the constructor and nichtMehrGeaendert store a snapshot, and isGeaendert
 * reports whether the current hash differs from it. equalsContent compares content through the
 * getters, and equals adds a hash comparison on top of that. Every boolean setter shown returns
 * true without checking its argument.
 */
package de.elrovan.datamodel.impl;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.GaiaNonSingleStar;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ElrovanObjekt implements IElrovanObjekt {

    public static final String VERSION = "2.1";
    /**
     * Hash of all fields at the last snapshot, taken by the constructor and by nichtMehrGeaendert
     * and read by isGeaendert. It is left out of hashCode, so taking a snapshot does not itself
     * change the hash.
     */
    private int orginalHashCode;

    /**
     * Default returned by several string getters when their field is null. The matching Unbekannt
     * checks also treat this exact text as unknown, so storing "unbekannt" reads the same as
     * storing null.
     */
    public static final String WERT_UNBEKANNT = "unbekannt";

    private Integer datenid;

    private List<String> objektnamen;

    private Set<String> bilder;

    private String bibCode;

    private Set<Discoverer> discoverers;

    private String entdeckungsmethode;

    /**
     * Starts as UNDEFINED rather than null because equalsContent calls kategorie.equals directly,
     * without a getter default.
     */
    private ObjektKategorie kategorie = ObjektKategorie.UNDEFINED;

    /**
     * Starts as "" because getObjekttyp returns the field unchanged and equalsContent calls
     * objekttyp.equals on it directly.
     */
    private String objekttyp = "";

    private String sternbildDtbezeichnung;

    private String sternbildEngbezeichnung;

    private String sternbildLatbezeichnung;

    private String sternbildCode;

    /**
     * 0.0 is the unknown sentinel for this field and the next five, so a real value of exactly 0.0
     * cannot be told apart from a missing one in their Unbekannt checks.
     */
    private double entfernung = 0.0;

    private double durchmesser = 0.0;

    private double durchmesserGalaxieInLy = 0.0;

    private double masse = 0.0;

    private double umlaufszeit = 0.0;

    private double exzentritaet = 0.0;

    private String entdeckungsdatum;

    /**
     * Has no Unbekannt check. It stays 0 until setEntdeckungsjahr receives a non-null year, and it
     * is hashed but not compared by equalsContent.
     */
    private int entdeckungsjahr;

    /**
     * ra and decl both default to 0.0. The coordinates count as unknown only while both are still
     * exactly 0.0.
     */
    private double ra = 0.0;

    private double decl = 0.0;

    /**
     * -100.0 is the unknown sentinel shared by the three brightness fields, bv and metallizitaet,
     * each tested by exact equality.
     */
    private double scheinbareHelligkeit = -100.0;

    private double absoluteHelligkeit = -100.0;

    private double flaechenhelligkeit = -100.0;

    /**
     * -273.15 is the unknown sentinel, checked by exact equality in isTemperaturUnbekannt.
     */
    private double temperatur = -273.15;

    private double geschwindigkeit = 0.0;

    private String spektralklasse;

    /**
     * Has no Unbekannt check, so its default 0.0 is compared and hashed like any other value.
     */
    private double spektralklasse2 = 0.0;

    private String leuchtkraftklasse;

    private double bv = -100.0;

    private double metallizitaet = -100.0;

    private double albedo = 0.0;

    private String galaxienform;

    private String galaxienart;

    /**
     * 0 means unknown in isSternentstehungUnbekannt.
     */
    private int sternentstehung = 0;

    // ACHTUNG: unbekannter Wert unterscheidet sich von den weiteren nicht gefüllten Feldern!!
    private double rotverschiebung = -10.0;

    private String sternhaufenform;

    private String nebelform;

    private String notiz;

    private boolean entdeckungBestaetigt;

    private String umkreistObjektnamen;

    /**
     * Integer so that null can mean no link. equalsContent compares it with Objects.equals, so two
     * nulls match.
     */
    private Integer umkreistDatenId;

    /**
     * Stored exactly as passed. While it is null, the getter hands out a fresh empty set on each
     * call, so adding to that set changes nothing here.
     */
    private Set<String> wirdUmkreistVonNamen;

    private Set<Integer> wirdUmkreistVonIds;

    private double objektAlterInMrdJahre = 0.0;

    private String autor;

    /**
     * Null until setStamp is called. getStamp substitutes the current time, but hashCode and
     * toString use the raw field.
     */
    private Timestamp stamp;

    /**
     * Non Null
     */
    private GaiaNonSingleStar gaiaNonSingle;

    /**
     * Null means unknown for this and the next two Gaia values. Their getters unbox the value, so
     * call them only after the matching Unbekannt check returns false; unboxing null throws
     * NullPointerException.
     */
    private Double gaiaRuwe;

    private Double gaiaAstrometricExNoiseSig;

    private Double gaiaRvErrorInKms;

    public ElrovanObjekt() {
        // Must come before the snapshot below. Otherwise the snapshot would hash a null here, and
        // a fresh object would report isGeaendert true as soon as this value was hashed as
        // UNKNOWN.
        gaiaNonSingle = GaiaNonSingleStar.UNKNOWN;
        // Snapshot of the default state, so a newly built object starts as unchanged.
        this.orginalHashCode = hashCode();
    }

    @Override
    public final boolean isGeaendert() {
        // Recomputes the hash from the current fields. Example: on a fresh object setMasse(2.0)
        // makes this true, and setMasse(0.0) makes it false again. setDatenid and setStamp also
        // count as changes because both fields are hashed.
        return this.orginalHashCode != hashCode();
    }

    @Override
    public final Integer getDatenid() {
        return datenid;
    }

    @Override
    public final void setDatenid(final Integer datenidWert) {
        this.datenid = datenidWert;
    }

    // Getter und Setter

    @Override
    public double getAlterInMrdJahre() {
        return objektAlterInMrdJahre;
    }

    @Override
    public boolean setAlterInMrdJahre(final double alterInMrdJahre) {
        // Stores any value, negatives included. Only exactly 0.0 reads as unknown.
        this.objektAlterInMrdJahre = alterInMrdJahre;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public boolean isAlterInMrdJahreUnbekannt() {
        return 0.0 == objektAlterInMrdJahre;
    }

    @Override
    public boolean setGalaxienform(final String galaxienformWert) throws SQLException {
        this.galaxienform = galaxienformWert;
        return true;
    }

    @Override
    public String getGalaxienform() {

        // Returning "" instead of null lets callers and equalsContent use equals safely.
        // isGalaxienformUnbekannt treats both null and "" as unknown.
        if (galaxienform == null) {
            return "";
        } else {
            return galaxienform;
        }

    }

    @Override
    public boolean isGalaxienformUnbekannt() {
        return galaxienform == null || galaxienform.isEmpty();
    }

    @Override
    public boolean setGalaxienart(final String galaxienartWert) throws SQLException {
        this.galaxienart = galaxienartWert;
        return true;
    }

    @Override
    public String getGalaxienart() {
        // Same pattern as getGalaxienform: null becomes "".
        return Objects.requireNonNullElse(galaxienart, "");
    }

    @Override
    public boolean isGalaxienartUnbekannt() {
        return galaxienart == null || galaxienart.isEmpty();
    }

    @Override
    public double getRotverschiebung() {
        return rotverschiebung;
    }

    @Override
    public boolean setRotverschiebung(final double rotverschiebungWert) {
        this.rotverschiebung = rotverschiebungWert;
        return true;
    }

    @Override
    public boolean isRotverschiebungUnbekannt() {
        // Exact comparison with the -10.0 default. A measured redshift of 0.0 therefore counts as
        // known, unlike the 0.0 sentinels of other fields.
        return -10.0 == rotverschiebung;
    }

    @Override
    public int getSternentstehung() {
        return sternentstehung;
    }

    @Override
    public boolean setSternentstehung(final int sternentstehungWert) {
        this.sternentstehung = sternentstehungWert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public boolean isSternentstehungUnbekannt() {
        // Any non-zero value, negatives included, counts as known.
        return 0 == sternentstehung;
    }

    @Override
    public boolean setSternhaufenform(final String sternhaufenformWert) throws SQLException {
        this.sternhaufenform = sternhaufenformWert;
        return true;
    }

    @Override
    public String getSternhaufenform() {
        return Objects.requireNonNullElse(sternhaufenform, "");
    }

    @Override
    public boolean isSternhaufenformUnbekannt() {
        return sternhaufenform == null || sternhaufenform.isEmpty();
    }

    @Override
    public boolean setNebelform(final String nebelformWert) throws SQLException {
        this.nebelform = nebelformWert;
        return true;
    }

    @Override
    public String getNebelform() {
        return Objects.requireNonNullElse(nebelform, "");
    }

    @Override
    public boolean isNebelformUnbekannt() {
        return nebelform == null || nebelform.isEmpty();
    }

    @Override
    public boolean setNotiz(final String notizWert) {

        // Removes one trailing ".txt", matched case-sensitively. Example: "Stern.txt" has length
        // 9, so substring(0, 5) gives "Stern". Null and any other text are stored as given.
        if (notizWert != null && notizWert.endsWith(".txt")) // .txt abschneiden
        {
            this.notiz = notizWert.substring(0, notizWert.length() - 4);
        } else {
            this.notiz = notizWert;
        }

        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getNotiz() {
        // Null becomes "", which is also the value equalsContent compares.
        return Objects.requireNonNullElse(notiz, "");
    }

    @Override
    public boolean setEntdeckungsdatum(final String entdeckungsdatumWert) {
        this.entdeckungsdatum = entdeckungsdatumWert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getEntdeckungsdatum() {
        return Objects.requireNonNullElse(entdeckungsdatum, "");
    }

    @Override
    public boolean isEntdeckungsdatumUnbekannt() {
        return entdeckungsdatum == null || entdeckungsdatum.isEmpty();
    }

    @Override
    public boolean setBV(final double wert) {
        this.bv = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getBV() {
        return bv;
    }

    @Override
    public boolean isBVUnbekannt() {
        // Exact match with the -100.0 default, so a real colour index of -100.0 would read as
        // unknown.
        return -100.0 == bv;
    }

    @Override
    public boolean setMetallizitaet(final double wert) {
        this.metallizitaet = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getMetallizitaet() {
        return metallizitaet;
    }

    @Override
    public boolean isMetallizitaetUnbekannt() {
        return -100.0 == metallizitaet;
    }

    @Override
    public boolean setEntfernung(final double wert) {
        this.entfernung = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getEntfernung() {
        return entfernung;
    }

    @Override
    public boolean isEntfernungUnbekannt() {
        // Exactly 0.0 means unknown, so a distance of zero cannot be stored as a known value.
        return 0.0 == entfernung;
    }

    @Override
    public boolean setDurchmesser(final double wert) {
        this.durchmesser = wert;
        return true;
    }

    @Override
    public double getDurchmesser() {
        return durchmesser;
    }

    @Override
    public boolean isDurchmesserUnbekannt() {
        return 0.0 == durchmesser;
    }

    @Override
    public boolean setGalaxienDurchmesserInLy(final double wert) {
        this.durchmesserGalaxieInLy = wert;
        return true;
    }

    @Override
    public double getGalaxienDurchmesserInLy() {
        return durchmesserGalaxieInLy;
    }

    @Override
    public boolean isGalaxiendurchmesserInLyUnbekannt() {
        return 0.0 == durchmesserGalaxieInLy;
    }

    @Override
    public boolean setMasse(final double wert) {
        this.masse = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getMasse() {
        return masse;
    }

    @Override
    public boolean isMasseUnbekannt() {
        return 0.0 == masse;
    }

    @Override
    public boolean setUmlaufszeit(final double wert) {
        this.umlaufszeit = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getUmlaufszeit() {
        return umlaufszeit;
    }

    @Override
    public boolean isUmlaufszeitUnbekannt() {
        return 0.0 == umlaufszeit;
    }

    @Override
    public boolean setExzentritaet(final double wert) {
        this.exzentritaet = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getExzentritaet() {
        return exzentritaet;
    }

    @Override
    public boolean isExzentritaetUnbekannt() {
        return 0.0 == exzentritaet;
    }

    @Override
    public boolean setTemperatur(final double wert) {
        this.temperatur = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getTemperatur() {
        return temperatur;
    }

    @Override
    public boolean isTemperaturUnbekannt() {
        return -273.15 == temperatur;
    }

    @Override
    public boolean setAlbedo(final double wert) {
        this.albedo = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getAlbedo() {
        return albedo;
    }

    @Override
    public boolean isAlbedoUnbekannt() {
        return 0.0 == albedo;
    }

    @Override
    public boolean setGeschwindigkeit(final double wert) {
        this.geschwindigkeit = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getGeschwindigkeit() {
        return geschwindigkeit;
    }

    @Override
    public boolean isGeschwindigkeitUnbekannt() {
        return 0.0 == geschwindigkeit;
    }

    @Override
    public boolean setScheinbareHelligkeit(final double wert) {
        this.scheinbareHelligkeit = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getScheinbareHelligkeit() {
        return scheinbareHelligkeit;
    }

    @Override
    public boolean isScheinbareHelligkeitUnbekannt() {
        return -100.0 == scheinbareHelligkeit;
    }

    @Override
    public boolean setAbsoluteHelligkeit(final double wert) {
        this.absoluteHelligkeit = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getAbsoluteHelligkeit() {
        return absoluteHelligkeit;
    }

    @Override
    public boolean isAbsoluteHelligkeitUnbekannt() {
        return -100.0 == absoluteHelligkeit;
    }

    @Override
    public boolean setFlaechenhelligkeit(final double wert) {
        this.flaechenhelligkeit = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getFlaechenhelligkeit() {
        return flaechenhelligkeit;
    }

    @Override
    public boolean isFlaechenhelligkeitUnbekannt() {
        return -100.0 == flaechenhelligkeit;
    }

    @Override
    public boolean setRA(final double ra) {
        this.ra = ra;
        return true;
    }

    @Override
    public double getRA() {
        return ra;
    }

    @Override
    public boolean isRaUnbekannt() {
        // An object that really lies at RA 0.0 reads as unknown here. isKoordinatenUnbekannt also
        // needs decl to be 0.0.
        return 0.0 == ra;
    }

    @Override
    public boolean setDECL(final double wert) {
        this.decl = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getDECL() {
        return decl;
    }

    @Override
    public boolean isDeclUnbekannt() {
        return 0.0 == decl;
    }

    @Override
    public boolean isKoordinatenUnbekannt() {
        // Both parts must be zero. Example: ra 0.0 with decl 12.5 gives false.
        return isDeclUnbekannt() && isRaUnbekannt();
    }

    @Override
    public boolean setSpektralklasse(final String wert) throws SQLException {
        this.spektralklasse = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getSpektralklasse() {
        // Defaults to WERT_UNBEKANNT rather than "". An empty string is stored and returned as is,
        // and isSpektralklasseUnbekannt reports it as known.
        return Objects.requireNonNullElse(spektralklasse, WERT_UNBEKANNT);
    }

    @Override
    public boolean isSpektralklasseUnbekannt() {
        return spektralklasse == null || WERT_UNBEKANNT.equals(spektralklasse);
    }

    @Override
    public boolean setSpektralklasse2(final double wert) throws SQLException {
        this.spektralklasse2 = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public double getSpektralklasse2() {
        // No sentinel exists for this value. The default 0.0 is returned like any measured value.
        return spektralklasse2;
    }

    @Override
    public boolean setLeuchtkraftklasse(final String wert) throws SQLException {
        this.leuchtkraftklasse = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getLeuchtkraftklasse() {
        // Same rule as getSpektralklasse: null gives "unbekannt", and "" stays "".
        return Objects.requireNonNullElse(leuchtkraftklasse, WERT_UNBEKANNT);
    }

    @Override
    public boolean isLeuchtkraftklasseUnbekannt() {
        return leuchtkraftklasse == null || WERT_UNBEKANNT.equals(leuchtkraftklasse);
    }

    @Override
    public boolean setUmkreistObjekt(final String wert) throws SQLException {
        this.umkreistObjektnamen = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getUmkreistObjekt() {
        return Objects.requireNonNullElse(umkreistObjektnamen, "");
    }

    @Override
    public boolean setUmkreistDatenId(final Integer wert) throws SQLException {
        this.umkreistDatenId = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public Integer getUmkreistDatenId() {
        return umkreistDatenId;
    }

    @Override
    public void setWirdUmkreistVon(final Set<String> wert) {
        this.wirdUmkreistVonNamen = wert;
    }

    @Override
    public void setWirdUmkreistVonIDs(final Set<Integer> wert) {
        this.wirdUmkreistVonIds = wert;
    }

    @Override
    public Set<String> getWirdUmkreistVonNamen() {
        // While the field is null, each call returns a new empty set that is not stored.
        return Objects.requireNonNullElseGet(wirdUmkreistVonNamen, () -> new HashSet<>(0));
    }

    @Override
    public Set<Integer> getWirdUmkreistVonIDs() {
        return Objects.requireNonNullElseGet(wirdUmkreistVonIds, () -> new HashSet<>(0));
    }

    @Override
    public void setSternbildDTBezeichnung(final String wert) {
        this.sternbildDtbezeichnung = wert;
    }

    @Override
    public String getSternbildDTBezeichnung() {
        // The German and Latin names default to "unbekannt", while the English name defaults to
        // "unknown". isSternbildUnbekannt accepts both texts.
        return Objects.requireNonNullElse(sternbildDtbezeichnung, WERT_UNBEKANNT);

    }

    @Override
    public void setSternbildENGBezeichnung(final String wert) {
        this.sternbildEngbezeichnung = wert;
    }

    @Override
    public String getSternbildENGBezeichnung() {
        // Returns "unknown" here, unlike the other constellation getters. equalsContent compares
        // these defaults, so null on one side matches "unknown" on the other.
        return Objects.requireNonNullElse(sternbildEngbezeichnung, "unknown");
    }

    @Override
    public void setSternbildLATBezeichnung(final String wert) {
        this.sternbildLatbezeichnung = wert;
    }

    @Override
    public String getSternbildLATBezeichnung() {
        return Objects.requireNonNullElse(sternbildLatbezeichnung, WERT_UNBEKANNT);
    }

    @Override
    public boolean setObjekttyp(final String objekttypWert) throws SQLException {
        this.objekttyp = objekttypWert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getObjekttyp() {
        // Returned without a default, so it is null only if setObjekttyp stored null.
        return objekttyp;
    }

    @Override
    public boolean setEntdeckungsmethode(final String wert) throws SQLException {
        this.entdeckungsmethode = wert;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getEntdeckungsmethode() {
        return Objects.requireNonNullElse(entdeckungsmethode, "");
    }

    @Override
    public boolean isEntdeckungsmethodeUnbekannt() {
        return entdeckungsmethode == null || entdeckungsmethode.isEmpty();
    }

    @Override
    public Set<Discoverer> getDiscoverers() {
        // A null field yields a fresh empty set that is not stored. setDiscoverers never stores
        // null, so this case arises only before the first call to it.
        return discoverers != null ? discoverers : new HashSet<>();
    }

    @Override
    public void setDiscoverers(final Set<Discoverer> discoverers) {
        // Null is replaced by an empty set, so the field stays non-null once this setter has run.
        this.discoverers = discoverers != null ? discoverers : new HashSet<>();
    }

    @Override
    public boolean setObjektNamen(final Set<String> namenSet) {
        // Replaces the name list with a sorted copy of the given set. The set itself is not kept.
        erzeugeNeueObjektnamenListe(namenSet);
        return true; // FIXME evtl. Prüfung, ob mindestens ein Wert angegeben wurde
    }

    @Override
    public final void nichtMehrGeaendert() {
        // Makes the current hash the new baseline, so isGeaendert is false until a hashed field
        // changes again.
        this.orginalHashCode = hashCode();
    }

    @Override
    public void setEntdeckungBestaetigt(final boolean entdeckungBestaetigt) {
        this.entdeckungBestaetigt = entdeckungBestaetigt;
    }

    @Override
    public boolean isEntdeckungBestaetigt() {
        return entdeckungBestaetigt;
    }

    private void erzeugeNeueObjektnamenListe(final Set<String> namenSet) {

        // Neue, sortierte Liste aus den übergebenen Namen
        objektnamen = new ArrayList<>();

        // A null set makes addAll throw NullPointerException, leaving objektnamen already replaced
        // by an empty list.
        objektnamen.addAll(namenSet);

        // Sorts in natural String order, so sets holding the same names in any iteration order
        // give equal lists. Example: {"NGC 224", "M 31"} becomes ["M 31", "NGC 224"]. The list
        // equality check in equalsContent relies on this.
        Collections.sort(objektnamen);
    }

    @Override
    public List<String> getObjektNamen() {
        // While the field is null, each call returns a new empty list that is not stored.
        return Objects.requireNonNullElseGet(objektnamen, ArrayList::new);
    }

    @Override
    public void setBilder(final Set<String> dateiPfadSet) {
        // Stored without copying, so later changes to the caller's set change this object's hash
        // and its isGeaendert result.
        this.bilder = dateiPfadSet;
    }

    @Override
    public Set<String> getBilder() {

        if (bilder == null) {
            // A fresh empty set, not stored, so null and an empty set compare equal in
            // equalsContent.
            return new HashSet<>();
        } else {
            return bilder;
        }

    }

    @Override
    public String getAutor() {
        return Objects.requireNonNullElse(autor, WERT_UNBEKANNT);
    }

    @Override
    public void setAutor(final String autorWert) {

        this.autor = autorWert;

    }

    @Override
    public int getEntdeckungsjahr() {
        return entdeckungsjahr;
    }

    /**
     *
     * @param entdeckungsjahrWert zu setzender Wert; null wird ignoriert
     */
    @Override
    public void setEntdeckungsjahr(final Integer entdeckungsjahrWert) {
        // Null keeps the previous year, which is 0 if none was ever set.
        if (entdeckungsjahrWert != null) {
            entdeckungsjahr = entdeckungsjahrWert;
        }
    }

    @Override
    public Timestamp getStamp() {
        if (stamp == null) {
            // Each call returns a new current time while no stamp is stored, so two calls give
            // different instants. The field itself stays null.
            return new Timestamp(System.currentTimeMillis());
        } else {
            return stamp;
        }
    }

    @Override
    public void setStamp(final Timestamp stamp) { this.stamp = stamp; }

    /**
     * May return null. equalsContent therefore compares it with Objects.equals.
     */
    @Override
    public String getBibCode() { return bibCode; }

    @Override
    public void setBibCode(final String bibCode) {

        this.bibCode = bibCode;

    }

    @Override
    public final String toString(final List<String> list) {

        // 37 is only the initial capacity; the builder grows as needed.
        final StringBuilder sb = new StringBuilder(37);
        for (int i = 0; i < list.size(); i++) {
            final String string = list.get(i);
            sb.append(string);
            // Puts the separator only between elements. Example: ["a", "b", "c"] gives "a, b, c",
            // one element gives no separator, and an empty list gives "".
            if (i < list.size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints the raw fields, so nulls appear as "null" instead of the defaults the getters
        // return.
        return "ElrovanObjekt{" +
                "orginalHashCode=" + orginalHashCode +
                ", datenid=" + datenid +
                ", objektnamen=" + objektnamen +
                ", bilder=" + bilder +
                ", bibCode='" + bibCode + '\'' +
                ", discoverers=" + discoverers +
                ", entdeckungsmethode='" + entdeckungsmethode + '\'' +
                ", kategorie=" + kategorie +
                ", objekttyp='" + objekttyp + '\'' +
                ", sternbildDtbezeichnung='" + sternbildDtbezeichnung + '\'' +
                ", sternbildEngbezeichnung='" + sternbildEngbezeichnung + '\'' +
                ", sternbildLatbezeichnung='" + sternbildLatbezeichnung + '\'' +
                ", sternbildCode='" + sternbildCode + '\'' +
                ", entfernung=" + entfernung +
                ", durchmesser=" + durchmesser +
                ", durchmesserGalaxieInLy=" + durchmesserGalaxieInLy +
                ", masse=" + masse +
                ", umlaufszeit=" + umlaufszeit +
                ", exzentritaet=" + exzentritaet +
                ", entdeckungsdatum='" + entdeckungsdatum + '\'' +
                ", entdeckungsjahr=" + entdeckungsjahr +
                ", ra=" + ra +
                ", decl=" + decl +
                ", scheinbareHelligkeit=" + scheinbareHelligkeit +
                ", absoluteHelligkeit=" + absoluteHelligkeit +
                ", flaechenhelligkeit=" + flaechenhelligkeit +
                ", temperatur=" + temperatur +
                ", geschwindigkeit=" + geschwindigkeit +
                ", spektralklasse='" + spektralklasse + '\'' +
                ", spektralklasse2=" + spektralklasse2 +
                ", leuchtkraftklasse='" + leuchtkraftklasse + '\'' +
                ", bv=" + bv +
                ", metallizitaet=" + metallizitaet +
                ", albedo=" + albedo +
                ", galaxienform='" + galaxienform + '\'' +
                ", galaxienart='" + galaxienart + '\'' +
                ", sternentstehung=" + sternentstehung +
                ", rotverschiebung=" + rotverschiebung +
                ", sternhaufenform='" + sternhaufenform + '\'' +
                ", nebelform='" + nebelform + '\'' +
                ", notiz='" + notiz + '\'' +
                ", entdeckungBestaetigt=" + entdeckungBestaetigt +
                ", umkreistObjektnamen='" + umkreistObjektnamen + '\'' +
                ", umkreistDatenId=" + umkreistDatenId +
                ", wirdUmkreistVonNamen=" + wirdUmkreistVonNamen +
                ", wirdUmkreistVonIds=" + wirdUmkreistVonIds +
                ", objektAlterInMrdJahre=" + objektAlterInMrdJahre +
                ", autor='" + autor + '\'' +
                ", stamp=" + stamp +
                ", gaiaNonSingle=" + gaiaNonSingle +
                ", gaiaRuwe=" + gaiaRuwe +
                ", gaiaAstrometricExNoiseSig=" + gaiaAstrometricExNoiseSig +
                ", gaiaRvErrorInKms=" + gaiaRvErrorInKms +
                '}';
    }

    /**
     * Compares every content field except datenid, entdeckungsjahr and stamp, so records with
     * different ids can match. Fields read through getters make null equal to the default that
     * getter supplies.
     */
    @Override
    public final boolean equalsContent(final IElrovanObjekt obj) {

        if (obj == null) {
            return false;
        }

        // Uses the raw fields of this object, relying on the UNDEFINED and "" defaults above.
        if (!(kategorie.equals(obj.getCategory()))) {
            return false;
        }

        if (!(objekttyp.equals(obj.getObjekttyp()))) {
            return false;
        }

        // List equality depends on order, which setObjektNamen makes deterministic by sorting.
        if (!(getObjektNamen().equals((obj.getObjektNamen())))) { // Bei der Objektliste wird ein equals auf der Liste
            // durchgeführt
            return false;
        }

        // getBilder turns null into an empty set, so a missing image set matches an empty one.
        if (!(getBilder().equals((obj.getBilder())))) {
            return false;
        }

        if (!Objects.equals(bibCode, obj.getBibCode())) {
            return false;
        }

        // Same null-to-empty rule as the images, applied through getDiscoverers.
        final Set<Discoverer> d1 = getDiscoverers();
        final Set<Discoverer> d2 = obj.getDiscoverers();
        if (!Objects.equals(d1, d2)) {
            return false;
        }

        // Null on one side and "" on the other match here, because the getter turns null into "".
        if (!(getEntdeckungsmethode().equals((obj.getEntdeckungsmethode())))) {
            return false;
        }

        if (!getSternbildDTBezeichnung().equals(obj.getSternbildDTBezeichnung())) {
            return false;
        }

        if (!getSternbildENGBezeichnung().equals(obj.getSternbildENGBezeichnung())) {
            return false;
        }

        if (!getSternbildLATBezeichnung().equals(obj.getSternbildLATBezeichnung())) {
            return false;
        }

        // getSternbildCode maps null to "unbekannt", so null matches a stored "unbekannt".
        if (!getSternbildCode().equals(obj.getSternbildCode())) {
            return false;
        }

        // Primitive doubles compared with != need an exact match. Under Java rules NaN never
        // matches itself, while 0.0 and -0.0 do match.
        if (entfernung != obj.getEntfernung()) {
            return false;
        }

        if (durchmesser != obj.getDurchmesser()) {
            return false;
        }

        if (durchmesserGalaxieInLy != obj.getGalaxienDurchmesserInLy()) {
            return false;
        }

        if (masse != obj.getMasse()) {
            return false;
        }

        if (umlaufszeit != obj.getUmlaufszeit()) {
            return false;
        }

        if (exzentritaet != obj.getExzentritaet()) {
            return false;
        }

        if (!(getEntdeckungsdatum().equals((obj.getEntdeckungsdatum())))) {
            return false;
        }

        if (isEntdeckungBestaetigt() != obj.isEntdeckungBestaetigt()) {
            return false;
        }

        if (ra != obj.getRA()) {
            return false;
        }

        if (decl != obj.getDECL()) {
            return false;
        }

        if (scheinbareHelligkeit != obj.getScheinbareHelligkeit()) {
            return false;
        }

        if (absoluteHelligkeit != obj.getAbsoluteHelligkeit()) {
            return false;
        }

        if (flaechenhelligkeit != obj.getFlaechenhelligkeit()) {
            return false;
        }

        if (temperatur != obj.getTemperatur()) {
            return false;
        }

        if (geschwindigkeit != obj.getGeschwindigkeit()) {
            return false;
        }

        // Null and "unbekannt" match here, but "" matches neither of them.
        if (!(getSpektralklasse().equals((obj.getSpektralklasse())))) {
            return false;
        }

        if (spektralklasse2 != obj.getSpektralklasse2()) {
            return false;
        }

        if (!(getLeuchtkraftklasse().equals((obj.getLeuchtkraftklasse())))) {
            return false;
        }

        if (bv != obj.getBV()) {
            return false;
        }

        if (metallizitaet != obj.getMetallizitaet()) {
            return false;
        }

        if (albedo != obj.getAlbedo()) {
            return false;
        }

        if (!(getGalaxienform().equals((obj.getGalaxienform())))) {
            return false;
        }

        if (!(getGalaxienart().equals((obj.getGalaxienart())))) {
            return false;
        }

        if (sternentstehung != obj.getSternentstehung()) {
            return false;
        }

        if (rotverschiebung != obj.getRotverschiebung()) {
            return false;
        }

        if (!(getSternhaufenform().equals((obj.getSternhaufenform())))) {
            return false;
        }

        if (!(getNebelform().equals((obj.getNebelform())))) {
            return false;
        }

        if (!(getNotiz().equals((obj.getNotiz())))) {
            return false;
        }

        if (!(getUmkreistObjekt().equals((obj.getUmkreistObjekt())))) {
            return false;
        }

        // Umkreist Daten Id
        if (!Objects.equals(getUmkreistDatenId(), obj.getUmkreistDatenId())) {
            return false;
        }

        // Each getter turns null into an empty set, so null and empty match.
        if (!(getWirdUmkreistVonNamen().equals(obj.getWirdUmkreistVonNamen()))) {
            return false;
        }

        // Wird umkreist von ids
        if (!(getWirdUmkreistVonIDs().equals(obj.getWirdUmkreistVonIDs()))) {
            return false;
        }

        if (objektAlterInMrdJahre != obj.getAlterInMrdJahre()) {
            return false;
        }

        // Autor vergleichen
        if (!(getAutor().equals((obj.getAutor())))) {
            return false;
        }

        // Übereinstimmung bei Gaia Vergleichen:

        if (isGaiaAstroExNoiseSigUnbekannt() != obj.isGaiaAstroExNoiseSigUnbekannt()
                || !isGaiaAstroExNoiseSigUnbekannt() && gaiaAstrometricExNoiseSig != obj.getGaiaAstroExNoiseSig()) {
            // Reached when exactly one side has a value, or both have one and the values differ.
            // Example: this 0.8 and other null give different unknown flags, so the result is
            // false. The known check guards the unboxing.
            return false;
        }

        // Enum constants are compared by identity. UNKNOWN on both sides passes through the first
        // condition.
        if (isGaiaNonSingleUnbekannt() != obj.isGaiaNonSingleUnbekannt()
                || !isGaiaNonSingleUnbekannt() && gaiaNonSingle != obj.getGaiaNonSingle()) {
            return false;
        }

        // The Double field is unboxed against the primitive from getGaiaRuwe, so the comparison is
        // by value.
        if (isGaiaRuweUnbekannt() != obj.isGaiaRuweUnbekannt()
                || !isGaiaRuweUnbekannt() && gaiaRuwe != obj.getGaiaRuwe()) {
            return false;
        }

        // Two unknowns match. Otherwise both must be known and hold the same value. Example: null
        // and null give true, 0.4 and 0.4 give true, 0.4 and null give false.
        return isGaiaRvErrorUnbekannt() == obj.isGaiaRvErrorUnbekannt()
                && (isGaiaRvErrorUnbekannt() || gaiaRvErrorInKms == obj.getGaiaRvError());
    }

    @Override
    public int hashCode() {
        // Hashes every field except orginalHashCode, using raw values. isGeaendert and equals both
        // depend on this list, so a field left out here escapes change tracking.
        return Objects.hash(datenid, objektnamen, bilder, bibCode, discoverers, entdeckungsmethode, kategorie,
                objekttyp, sternbildDtbezeichnung, sternbildEngbezeichnung, sternbildLatbezeichnung, sternbildCode,
                entfernung, durchmesser, durchmesserGalaxieInLy, masse, umlaufszeit, exzentritaet, entdeckungsdatum,
                entdeckungsjahr, ra, decl, scheinbareHelligkeit, absoluteHelligkeit, flaechenhelligkeit, temperatur,
                geschwindigkeit, spektralklasse, spektralklasse2, leuchtkraftklasse, bv, metallizitaet, albedo,
                galaxienform, galaxienart, sternentstehung, rotverschiebung, sternhaufenform, nebelform, notiz,
                entdeckungBestaetigt, umkreistObjektnamen, umkreistDatenId, wirdUmkreistVonNamen, wirdUmkreistVonIds,
                objektAlterInMrdJahre, autor, stamp, gaiaNonSingle, gaiaRuwe, gaiaAstrometricExNoiseSig,
                gaiaRvErrorInKms);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass() rather than instanceof, so an instance of a subclass never equals a
        // ElrovanObjekt, even with identical content.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final var that = (ElrovanObjekt) o;
        // The hash check adds datenid, entdeckungsjahr and stamp, which equalsContent skips. Those
        // must also agree for equals to hold, apart from hash collisions.
        return this.equalsContent(that) && hashCode() == that.hashCode();
    }

    @Override
    public boolean setSternbildCode(final String sternbildCode) {
        this.sternbildCode = sternbildCode;
        return true; // TODO Prüfung auf abstruse Fälle fehlt noch
    }

    @Override
    public String getSternbildCode() {
        return Objects.requireNonNullElse(sternbildCode, WERT_UNBEKANNT);
    }

    @Override
    public boolean isSternbildUnbekannt() {

        // Null, "" and "unbekannt" all count as an unknown German name.
        final boolean sternbildDtbezeichnungIstUnbekannt = sternbildDtbezeichnung == null ||
                sternbildDtbezeichnung.isEmpty() || WERT_UNBEKANNT.equals(sternbildDtbezeichnung);

        // "unknown" is also accepted here because it is what getSternbildENGBezeichnung returns
        // for null.
        final boolean sternbildEngbezeichnungIstUnbekannt = sternbildEngbezeichnung == null ||
                sternbildEngbezeichnung.isEmpty() || WERT_UNBEKANNT.equals(sternbildEngbezeichnung) ||
                "unknown".equals(sternbildEngbezeichnung);

        final boolean sternbildLatbezeichnungIstUnbekannt = sternbildLatbezeichnung == null ||
                sternbildLatbezeichnung.isEmpty() || WERT_UNBEKANNT.equals(sternbildLatbezeichnung);

        // The code also counts "unb" as unknown.
        final boolean sternbildCodeIstUnbekannt = sternbildCode == null || sternbildCode.isEmpty() ||
                WERT_UNBEKANNT.equals(sternbildCode) || "unb".equals(sternbildCode);

        // True only when all four are unknown. Example: code "unb" with a Latin name set gives
        // false.
        return sternbildCodeIstUnbekannt && sternbildDtbezeichnungIstUnbekannt &&
                sternbildEngbezeichnungIstUnbekannt && sternbildLatbezeichnungIstUnbekannt;
    }

    @Override
    public double getGaiaRvError() {
        // Unboxes the field, so check isGaiaRvErrorUnbekannt first.
        return gaiaRvErrorInKms;
    }

    @Override
    public void setGaiaRvError(final double wert) { gaiaRvErrorInKms = wert; }

    @Override
    public boolean isGaiaRvErrorUnbekannt() { return gaiaRvErrorInKms == null; }

    @Override
    public double getGaiaRuwe() {
        return gaiaRuwe;
    }

    @Override
    public void setGaiaRuwe(final double wert) {
        // Autoboxes the value. These setters take a primitive double, so once a Gaia value is set
        // it cannot be returned to unknown through them.
        gaiaRuwe = wert;
    }

    @Override
    public boolean isGaiaRuweUnbekannt() {
        return gaiaRuwe == null;
    }

    @Override
    public double getGaiaAstroExNoiseSig() {
        return gaiaAstrometricExNoiseSig;
    }

    @Override
    public void setGaiaAstroExNoiseSig(final double wert) {
        gaiaAstrometricExNoiseSig = wert;
    }

    @Override
    public boolean isGaiaAstroExNoiseSigUnbekannt() {
        return gaiaAstrometricExNoiseSig == null;
    }

    @Override
    public GaiaNonSingleStar getGaiaNonSingle() {
        return gaiaNonSingle;
    }

    @Override
    public void setGaiaNonSingle(final GaiaNonSingleStar gaiaNonSingle) {
        // Mapping null to UNKNOWN keeps the field non-null, as the constructor also ensures.
        this.gaiaNonSingle = gaiaNonSingle == null ? GaiaNonSingleStar.UNKNOWN : gaiaNonSingle;
    }

    @Override
    public boolean isGaiaNonSingleUnbekannt() {
        // The null test adds a guard even though the constructor and setter both store UNKNOWN
        // instead of null.
        return gaiaNonSingle == null || gaiaNonSingle == GaiaNonSingleStar.UNKNOWN;
    }

    @Override
    public ObjektKategorie getCategory() {
        return kategorie;
    }

    @Override
    public boolean setCategory(final ObjektKategorie kategorie) {
        // Stored as given, with no default substituted.
        this.kategorie = kategorie;
        return true;
    }

}
