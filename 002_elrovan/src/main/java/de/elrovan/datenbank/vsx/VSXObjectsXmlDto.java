/*
 * Binds the root element. Each VSXObject child becomes one list entry, in document order. The list
 * starts empty, so an answer without entries yields an empty list rather than null.
 */
package de.elrovan.datenbank.vsx;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Antwort der VSX-Kegelsuche (view=api.list): &lt;VSXObjects&gt;&lt;VSXObject&gt;...&lt;/VSXObjects&gt;.
 */
@XmlRootElement(name = "VSXObjects")
@XmlAccessorType(XmlAccessType.FIELD)
public class VSXObjectsXmlDto {

    @XmlElement(name = "VSXObject")
    public List<VSXObjectXmlDto> VSXObject = new ArrayList<>();
}
