/*
 * Immutable value object for one catalog query: catalog name, queried identifier, result text,
 * binary flag and optional details text.
 */
package de.elrovan.platte.dto;

/**
 * Repraesentiert einen einzelnen Eintrag aus einem Doppelsternkatalog.
 */
public class LatteDoubleStarItem {

    private final String catalogName;       
    private final String queryIdentifier;   
    /**
     * Free text that LatteDoubleStarTestResult joins after the catalog name and searches for RUWE
     * and the other metric values.
     */
    private final String result;            
    private final boolean binaryFlag;       
    private final String details;           

    /**
     * Leaves details null.
     */
    public LatteDoubleStarItem(String catalogName, String queryIdentifier, String result, boolean binaryFlag) {
        this(catalogName, queryIdentifier, result, binaryFlag, null);
    }

    public LatteDoubleStarItem(String catalogName, String queryIdentifier, String result, boolean binaryFlag, String details) {
        this.catalogName = catalogName;
        this.queryIdentifier = queryIdentifier;
        this.result = result;
        this.binaryFlag = binaryFlag;
        this.details = details;
    }

    public String getCatalogName() { return catalogName; }
    public String getQueryIdentifier() { return queryIdentifier; }
    public String getResult() { return result; }
    public boolean isBinaryFlag() { return binaryFlag; }
    public String getDetails() { return details; }

    /**
     * Returns the same field as getDetails; no separate URL is stored.
     */
    public String getDetailsUrl() {
        return details;
    }

    @Override
    public String toString() {
        return "LatteDoubleStarItem{catalogName='" + catalogName + "', " +
                "queryIdentifier='" + queryIdentifier + "', " +
                "result='" + result + "', binaryFlag=" + binaryFlag + ", details='" + details + "'}";
    }
}
