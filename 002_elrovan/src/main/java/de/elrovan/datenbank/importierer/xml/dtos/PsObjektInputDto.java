/*
 * Carries one converted XML object plus what the import needs afterwards: names, discoverers,
 * images, the parent's name, a reference-error flag, a database flag and a timestamp. The
 * collections are created once and handed out directly, so callers fill them through the getters,
 * while the scalar fields are set one by one.
 */
package de.elrovan.datenbank.importierer.xml.dtos;

import de.elrovan.datamodel.impl.ElrovanObjektPruefer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ergebnis der Umwandlung eines XML-Objekts: das Objekt selbst und die Angaben, die der Import
 * danach braucht.
 */
public final class PsObjektInputDto {

    private final List<String> namen = new ArrayList<>();
    private final List<String> entdecker = new ArrayList<>();
    /**
     * The LinkedHashSet drops duplicate image entries and keeps first-seen order.
     */
    private final Set<String> bilder = new LinkedHashSet<>();
    private ElrovanObjektPruefer psObjekt;
    private boolean referenzFehler;
    private String elternObjektName;
    private boolean isInDb;
    private Timestamp ts;

    public List<String> getNamen() {
        return namen;
    }

    public List<String> getEntdecker() {
        return entdecker;
    }

    public Set<String> getBilder() {
        return bilder;
    }

    public ElrovanObjektPruefer getPsObjekt() {
        return psObjekt;
    }

    public void setPsObjekt(final ElrovanObjektPruefer psObjekt) {
        this.psObjekt = psObjekt;
    }

    public boolean isReferenzFehler() {
        return referenzFehler;
    }

    public void setReferenzFehler(final boolean referenzFehler) {
        this.referenzFehler = referenzFehler;
    }

    public String getElternObjektName() {
        return elternObjektName;
    }

    public void setElternObjektName(final String elternObjektName) {
        this.elternObjektName = elternObjektName;
    }

    public void setIsInDb(final boolean isInDb) {
        this.isInDb = isInDb;
    }

    public Timestamp getTs() {
        return ts;
    }

    public void setTs(final Timestamp ts) {
        this.ts = ts;
    }
}
