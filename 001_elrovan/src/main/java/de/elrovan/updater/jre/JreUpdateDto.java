/*
 * Holds one entry of the update index: two version numbers, the operating-system label it targets,
 * the package file name and its size; plain getters and setters with no checks.
 */
package de.elrovan.updater.jre;

public class JreUpdateDto {

    private int jreMajorVersion;
    private int jreMinorVersion;
    /**
     * Matched case-insensitively as a substring of the os.name property, and used lower-cased in
     * the installed folder name.
     */
    private String requiredOperatingSystem;
    /**
     * Appended both to the download base address and to the temp folder path; its .tar.gz or .zip
     * ending selects the extractor.
     */
    private String fileName;
    /**
     * Megabytes of 1024 * 1024 bytes, used only to compute download progress.
     */
    private double sizeInMb;

    /**
     * @return the jreMajorVersion
     */
    public int getJreMajorVersion() {
        return jreMajorVersion;
    }

    /**
     * @param jreMajorVersion the jreMajorVersion to set
     */
    public void setJreMajorVersion(int jreMajorVersion) {
        this.jreMajorVersion = jreMajorVersion;
    }

    /**
     * @return the jreMinorVersion
     */
    public int getJreMinorVersion() {
        return jreMinorVersion;
    }

    /**
     * @param jreMinorVersion the jreMinorVersion to set
     */
    public void setJreMinorVersion(int jreMinorVersion) {
        this.jreMinorVersion = jreMinorVersion;
    }

    /**
     * @return the requiredOperatingSystem
     */
    public String getRequiredOperatingSystem() {
        return requiredOperatingSystem;
    }

    /**
     * @param requiredOperatingSystem the requiredOperatingSystem to set
     */
    public void setRequiredOperatingSystem(String requiredOperatingSystem) {
        this.requiredOperatingSystem = requiredOperatingSystem;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the sizeInMb
     */
    public double getSizeInMb() {
        return sizeInMb;
    }

    /**
     * @param sizeInMb the sizeInMb to set
     */
    public void setSizeInMb(double sizeInMb) {
        this.sizeInMb = sizeInMb;
    }

    @Override
    public String toString() {
        return "JreUpdateDto{" + "jreMajorVersion=" + jreMajorVersion
                + ", jreMinorVersion=" + jreMinorVersion
                + ", requiredOperatingSystem=" + requiredOperatingSystem
                + ", fileName=" + fileName
                + ", sizeInMb=" + sizeInMb + '}';
    }

}
