package de.elrovan.datamodel.api;

public interface IKoordinatenKonverter {

    /**
     * Takes a boxed Double, so null can be passed, unlike the primitive setRA and setDECL of
     * IElrovanObjekt.
     */
    void setDecl(Double decl);

    void setRa(Double ra);

    double berechneStundenMinutenSekunden(final IKoordinate koordinate);

    String toRaString(final KoordinatenFormat format, final KoordinatenFormatI18n formatI18n);

    String toDeclString(final KoordinatenFormat format, final KoordinatenFormatI18n formatI18n);

}
