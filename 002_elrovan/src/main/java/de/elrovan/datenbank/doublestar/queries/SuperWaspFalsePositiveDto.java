/*
 * Carries one SuperWASP false-positive entry for display: name, classification flag, follow-up
 * flag, catalogue link and a traffic-light icon. It is a mutable bean without logic, and every
 * field is null until its setter runs.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Eintrag des SuperWASP-Katalogs falsch positiver Kandidaten (J/MNRAS/488/4905).
 */
public class SuperWaspFalsePositiveDto {

    /** SWASP-Bezeichnung */
    private String superWaspName;

    /** Einstufung als Text */
    private String flag;

    /** Einstufung der Nachbeobachtung als Text */
    private String followupFlag;

    /** Link auf die Katalogseite bei VizieR */
    private String link;

    /** Ampel: grün = Bedeckungsveränderlicher */
    private IconPoolCustom flagStatus;

    public String getSuperWaspName() {
        return superWaspName;
    }

    public void setSuperWaspName(final String superWaspName) {
        this.superWaspName = superWaspName;
    }

    /**
     * Both flags are stored as text exactly as set, with no parsing into categories.
     */
    public String getFlag() {
        return flag;
    }

    public void setFlag(final String flag) {
        this.flag = flag;
    }

    public String getFollowupFlag() {
        return followupFlag;
    }

    public void setFollowupFlag(final String followupFlag) {
        this.followupFlag = followupFlag;
    }

    public String getLink() {
        return link;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    /**
     * The icon accessor is named getFlagStatus, not getStatus as in the other catalogue DTOs of
     * this package, so shared display code must call it by this name.
     */
    public IconPoolCustom getFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(final IconPoolCustom flagStatus) {
        this.flagStatus = flagStatus;
    }
}
