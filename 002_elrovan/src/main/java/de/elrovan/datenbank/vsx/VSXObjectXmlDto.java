/*
 * Binds child elements of one entry to public fields by element name through field access. The
 * numeric fields are primitives, so a missing RA2000 or Declination2000 element leaves 0.0, while
 * missing strings stay null.
 */
package de.elrovan.datenbank.vsx;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * Ein Eintrag der VSX-Kegelsuche; weitere Elemente der Antwort werden übergangen.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VSXObjectXmlDto {

    @XmlElement(name = "Name")
    public String Name;

    /** Rektaszension J2000 in Grad */
    @XmlElement(name = "RA2000")
    public double RA2000;

    /** Deklination J2000 in Grad */
    @XmlElement(name = "Declination2000")
    public double Declination2000;

    @XmlElement(name = "VariabilityType")
    public String VariabilityType;
}
