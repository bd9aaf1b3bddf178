/*
 * Holds the values of one page row; the constructor stores its five arguments as given, without
 * checks or defaults, and each getter returns its field unchanged.
 */
package de.elrovan.datenbank.webseite;

/**
 * Eine Zeile der Seite zur Geschichte der Exoplanetenjagd: ein Entdeckungsjahr.
 */
public class ExoplanetenJagdtDto {

    private final int jahr;
    private final String link;
    private final String beschreibungAlsKey;
    /**
     * Filled by position into the placeholders of the text named by beschreibungAlsKey; the
     * collector passes a one-element array holding the year's planet count.
     */
    private final Object[] beschreibungParameter;
    private final String zusatzInfo;

    /**
     * @param jahr Entdeckungsjahr
     * @param link Link zu den Entdeckungen des Jahres
     * @param beschreibungAlsKey Sprachschlüssel der Beschreibung
     * @param beschreibungParameter Werte für die Platzhalter der Beschreibung, null wenn keine
     * @param zusatzInfo weitere Angaben (z.B. die Entdeckungsmethoden)
     */
    public ExoplanetenJagdtDto(final int jahr, final String link, final String beschreibungAlsKey, final Object[] beschreibungParameter,
            final String zusatzInfo) {
        this.jahr = jahr;
        this.link = link;
        this.beschreibungAlsKey = beschreibungAlsKey;
        this.beschreibungParameter = beschreibungParameter;
        this.zusatzInfo = zusatzInfo;
    }

    public int getJahr() {
        return jahr;
    }

    public String getLink() {
        return link;
    }

    public String getBeschreibungAlsKey() {
        return beschreibungAlsKey;
    }

    /**
     * Returns the stored array itself, so a change made by a caller is also seen through this
     * object.
     */
    public Object[] getBeschreibungParameter() {
        return beschreibungParameter;
    }

    public String getZusatzInfo() {
        return zusatzInfo;
    }
}
