package de.elrovan.datenbank.xmlschema;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Klasse zum Erstellen der Ausgabe in das Web-XML-Schema.
 */
public final class XMLSchemaGenerator {
    /**
     * Aktuelle Version des XML-Schemas
     */
    private static final String XMLVERSION = "1.4";

    private final ILogging logging;

    /**
     * Entsprechende DTOs, die die globale Konfiguration halten
     */
    private final KonfigurationDTO globaleKonfig;

    /**
     * Objekt zum Schreiben in die XML
     */
    private BufferedWriter writer;

    public XMLSchemaGenerator(final ILogging logging, final KonfigurationDTO globaleKonfig) {
        this.logging = logging;
        this.globaleKonfig = globaleKonfig;
    }

    public static String getXmlversion() {
        return XMLVERSION;
    }

    /**
     * Erstellt den XML-Header
     */
    public void erstelleHeader(final File owlFile) {
        try { // Datei erzeugen, in die geschrieben werden soll
            // Until this open succeeds, the writer is null and every later schreibe call is
            // silently dropped. Call order: this method first, then the element methods, and
            // erstelleDokumentEnde last.
            this.writer = Files.newBufferedWriter(owlFile.toPath(), StandardCharsets.UTF_8);
            // Einfügen der Kopfzeilen
            final String homepageHostname = this.globaleKonfig.getHomepageHostname();
            // Formatted as version plus the hostname three times. The xsd:schema tag stays open
            // and is only closed in erstelleDokumentEnde.
            this.schreibe("""
                    <?xml version='1.0' encoding='utf8'?>
                    <!-- Elrovan XML-Schema Version %s,
                         Autor: Erika Beispiel
                         Homepage: https://www.%s -->
                    <xsd:schema
                    	xmlns:xsd="http://www.w3.org/2001/XMLSchema"
                    	targetNamespace="https://www.%s"
                    	xmlns="https://www.%s">

                    """.formatted(XMLVERSION, homepageHostname, homepageHostname,
                    homepageHostname));
        } catch (final IOException e) {
            // Only a failed open lands here, since schreibe handles its own errors. On a fresh
            // instance the writer stays null, so all further output is skipped.
            this.logging.error("Fehler beim Erstellen des Headers: " + owlFile.getName(), e);
        }
    }

    /**
     * Hilfsfunktion, um Zeichenketten in den XML-Schema-Writer zu schreiben.
     */
    private void schreibe(final String string) {
        if (this.writer == null) {
            return;
        }

        try {
            // Write errors are logged and not thrown, so the following calls keep writing and the
            // file can end up incomplete.
            this.writer.write(string);
        } catch (final IOException e) {
            this.logging.error("I/O Fehler beim Schreiben in das XML-Schema", e);
        }
    }

    /**
     * Erstellung der XML-Elementtypen für 'Objekttyp'
     */
    private void erstelleObjekttypen(final List<String> objekttypen) {
        // Verwende die übergebenen 'objekttypen'
        this.schreibe("""
                		<xsd:attribute name="objekttyp">
                			<xsd:simpleType>
                				<xsd:restriction base="xsd:string">
                """);
        // An empty list produces a restriction without any enumeration.
        for (final String objekttyp : objekttypen) {
            this.schreibe("""
                    					<xsd:enumeration value="%s"/>
                    """.formatted(objekttyp));
        }
        this.schreibe("""
                				</xsd:restriction>
                			</xsd:simpleType>
                		</xsd:attribute>
                """);
    }

    /**
     * Erstellt ein XML-Element für eine Kategorie, welches einen Wert und eine Einheit besitzt
     *
     * @param parameterName Name der Kategorie (= Name des Elementtyps)
     * @param einheiten     zu verwendenden Elementtypen für die Einheiten
     */
    public void erstelleEinheiten(final String parameterName, final List<String> einheiten) {
        // Each value carries a double "wert" plus an "einheit" limited to the given units.
        this.schreibe("""
                <xsd:element name="%s">
                	<xsd:complexType>
                		<xsd:attribute name="wert" type="xsd:double"/>
                		<xsd:attribute name="einheit">
                			<xsd:simpleType>
                				<xsd:restriction base="xsd:string">
                """.formatted(parameterName));
        for (final String einheit : einheiten) {
            this.schreibe("""
                    					<xsd:enumeration value="%s"/>
                    """.formatted(einheit));
        }
        this.schreibe("""
                				</xsd:restriction>
                			</xsd:simpleType>
                		</xsd:attribute>
                	</xsd:complexType>
                </xsd:element>

                """);
    }

    /**
     * Erstellt ein XML-Element für eine Kategorie, welches ein Attribut mit festgelegten Zuständen besitzt
     *
     * @param parameterName    Name der Kategorie (= Name des Elementtyps)
     * @param attributTypName  zu verwendendes Attribut des komplexen Elementtypen für die Einheiten
     * @param attributZustände zu verwendende Zustände des Attributs
     */
    public void erstelleEinheitenMitEinemAttribut(final String parameterName, final String attributTypName,
                                                  final List<String> attributZustände) {
        this.schreibe("""
                <xsd:element name="%s">
                	<xsd:complexType>
                		<xsd:attribute name="%s">
                			<xsd:simpleType>
                				<xsd:restriction base="xsd:string">
                """.formatted(parameterName, attributTypName));
        for (final String attributZustand : attributZustände) {
            this.schreibe("""
                    					<xsd:enumeration value="%s"/>
                    """.formatted(attributZustand));
        }
        this.schreibe("""
                				</xsd:restriction>
                			</xsd:simpleType>
                		</xsd:attribute>
                	</xsd:complexType>
                </xsd:element>

                """);
    }

    /**
     * Erstellt ein XML-Element für die Umlaufszeit, welches einen Wert besitzt
     */
    public void erstelleUmlaufszeit() {
        // The unit is fixed to "Tage", so only "wert" varies.
        this.schreibe("""
                <xsd:element name="umlaufszeit">
                	<xsd:complexType>
                		<xsd:attribute name="wert" type="xsd:double"/>
                		<xsd:attribute name="einheit" fixed="Tage"/>
                	</xsd:complexType>
                </xsd:element>

                """);
    }

    /**
     * Erstellt ein XML-Element für den Spektraltyp, welches zwei Attribute besitzt
     *
     * @param klasse1 Liste aller zurzeit bekannten Spektraltypen für attribut 'klasse1'
     * @param klasse2 Liste aller zurzeit bekannten Spektraltypen für attribut 'klasse2'
     */
    public void erstelleSpektraltypSterneBrZwerge(final List<String> klasse1, final List<Double> klasse2) {
        // Both klasse1 and klasse2 are required attributes.
        this.schreibe("""
                <xsd:element name="spektraltyp_sterne_brzwerge">
                	<xsd:complexType>
                		<xsd:attribute name="klasse1" use="required">
                			<xsd:simpleType>
                				<xsd:restriction base="xsd:string">
                """);
        for (final String spektraltyp : klasse1) {
            this.schreibe("""
                    					<xsd:enumeration value="%s"/>
                    """.formatted(spektraltyp));
        }
        this.schreibe("""
                				</xsd:restriction>
                			</xsd:simpleType>
                		</xsd:attribute>
                		<xsd:attribute name="klasse2" use="required">
                			<xsd:simpleType>
                				<xsd:restriction base="xsd:string">
                """);
        // %s on a Double gives Double.toString, so 5.0 becomes the enumeration value "5.0" rather
        // than "5".
        for (final Double spektraltyp : klasse2) {
            this.schreibe("""
                    					<xsd:enumeration value="%s"/>
                    """.formatted(spektraltyp));
        }
        this.schreibe("""
                				</xsd:restriction>
                			</xsd:simpleType>
                		</xsd:attribute>
                	</xsd:complexType>
                </xsd:element>

                """);
    }

    /**
     * Erstellt ein XML-Element eines gewünschten Datentyps
     *
     * @param parameterName Name des Parameters (= Name des Elementtyps)
     * @param datentyp      zu verwendender XSD-Datentyp des Elements
     */
    public void erstelleElement(final String parameterName, final String datentyp) {
        // datentyp is passed without a prefix, e.g. "string" gives type="xsd:string".
        this.schreibe("""
                <xsd:element name="%s" type="xsd:%s"/>

                """.formatted(parameterName, datentyp));
    }

    /**
     * Generiert das Element <b>objekt</b>.
     *
     * @param objekttypen Eine Liste mit allen erlaubten Objekttypen
     */
    public void erstelleElementObjekt(final List<String> objekttypen) {
        // Instance documents must keep this child order. The choice admits exactly one category
        // element, and "Sternbilder" is never one of them.
        this.schreibe("""
                <xsd:element name="objekt">
                	<xsd:complexType>
                		<xsd:sequence>
                			<xsd:element ref="name" maxOccurs="unbounded"/>
                			<xsd:element ref="entfernung" minOccurs="0"/>
                			<xsd:element ref="durchmesser" minOccurs="0" maxOccurs="2"/>
                			<xsd:element ref="masse" minOccurs="0"/>
                			<xsd:choice>
                """);

        // Auswahl der Kategorie des Objekts
        for (final String objekttyp : objekttypen) {
            // einzelne Kategorien, ohne Sternbilder
            if (!"Sternbilder".equals(objekttyp)) {
                // Builds the referenced element name, e.g. "Offener Sternhaufen" becomes
                // "offener_sternhaufen". The ref only resolves if an element with exactly that
                // name is declared in the schema.
                final String element = objekttyp.replace(" ", "_").toLowerCase();
                this.schreibe("""
                        				<xsd:element ref="%s"/>
                        """.formatted(element));
            }
        }
        this.schreibe("""
                			</xsd:choice>
                			<xsd:element ref="entdecker" minOccurs="0" maxOccurs="unbounded"/>
                			<xsd:element ref="referenz" minOccurs="0"/>
                			<xsd:element ref="notiz" minOccurs="0"/>
                			<xsd:element ref="bilder" minOccurs="0" maxOccurs="unbounded"/>
                			<xsd:element ref="autor"/>
                			<xsd:element ref="timestamp"/>
                		</xsd:sequence>
                	</xsd:complexType>
                </xsd:element>

                """);
    }

    /**
     * Erzeugt die XML-Schema-Elemente für jeweilige Kategorien (Objektkategorie, Hierarchie).
     * <p>
     * Format ist folgendes für Galaxien:</p>
     * <p>
     * &lt;xsd:element name="galaxie"&gt;<br/>
     * &lt;xsd:complexType&gt;<br/>
     * &lt;xsd:all&gt;<br/>
     * &lt;xsd:element ref="galaxietyp" minOccurs="0"/&gt;<br/>
     * &lt;xsd:element ref="winkelgrößegalaxie" minOccurs="0"/&gt;<br/>
     * &lt;xsd:element ref="eigenbewegung" minOccurs="0"/&gt;<br/>
     * &lt;xsd:element ref="radialgeschwindigkeit" minOccurs="0"/&gt;<br/>
     * &lt;xsd:element ref="rektaszension"/&gt;<br/>
     * &lt;xsd:element ref="deklination"/&gt;<br/>
     * &lt;xsd:element ref="sternbild" minOccurs="0" &gt;<br/>
     * &lt;xsd:attribute name="objekttyp"&gt;<br/>
     * ...<br/>
     * &lt;/xsd:attribute&gt;</p>
     * <p>
     * (achtung für Definition bei Schlüsselwörtern mit [] eines von beiden angeben)</p>
     *
     * @param objekttyp      Name des xsd:elements
     * @param objekttypen    Liste mit allen erlaubten Objekttypen
     * @param keyParameter   Schlüsselwort Parameter (erkennbar an [])
     * @param musskeyParamer Schlüsselwort Parameter (erkennbar am fehlen von [])
     */
    public void erstelleKategorie(final String objekttyp, final List<String> objekttypen,
                                  final List<String> keyParameter, final List<String> musskeyParamer) {
        // xsd:all allows the children in any order, each at most once.
        this.schreibe(
                """
                        <xsd:element name="%s">
                        	<xsd:complexType>
                        		<xsd:all>
                        """
                        .formatted(objekttyp));

        // optionale Elemente
        if (keyParameter != null) {
            for (final String element : keyParameter) {
                this.schreibe("""
                        			<xsd:element ref="%s" minOccurs="0"/>
                        """.formatted(element));
            }
        }

        if (musskeyParamer != null) {
            for (final String element : musskeyParamer) {
                this.schreibe("""
                        			<xsd:element ref="%s"/>
                        """.formatted(element));
            }
        }

        this.schreibe("""
                		</xsd:all>
                """);

        this.erstelleObjekttypen(objekttypen);

        // Element der Kategorie abschließen
        this.schreibe("""
                	</xsd:complexType>
                </xsd:element>

                """);
    }

    /**
     * Abschliessende Anweisungen zum Beenden des XML-Schemas. Sobalt die Methode
     * aufgerufen wurde, ist ein Anfügen nicht mehr möglich.
     */
    public void erstelleDokumentEnde() {
        // After this the writer is closed but not set to null. Further schreibe calls will then
        // fail and only be logged, which is why nothing can be appended afterwards.
        this.schreibe("""

                <xsd:element name="objektliste">
                	<xsd:complexType>
                		<xsd:sequence>
                			<xsd:element ref="objekt" maxOccurs="unbounded" minOccurs="1"/>
                		</xsd:sequence>
                	</xsd:complexType>
                </xsd:element>

                </xsd:schema>
                """);

        // Closing flushes the buffer. Without this call, buffered schema text may never reach the
        // file.
        if (this.writer != null) {
            try {
                this.writer.close();
            } catch (final IOException e) {
                this.logging.error("Fehler beim Schließen der XML-Datei", e);
            }
        }
    }

}
