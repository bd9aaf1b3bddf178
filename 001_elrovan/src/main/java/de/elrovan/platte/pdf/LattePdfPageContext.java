/*
 * Tracks where drawing has reached in a PDFBox document as sections are laid out from top to
 * bottom: the current page, its open content stream, a page counter and a vertical cursor y.
 * Renderers draw at offsets below y and then lower it with setY. ensureSpace and startNewPage draw
 * a footer, close the current stream and open a fresh A4 page with y reset to the top margin. Any
 * stream reference taken before one of these calls is closed afterwards, so callers re-read
 * getCurrentCs. The page on which each section starts can be recorded by index.
 */
package de.elrovan.platte.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class LattePdfPageContext {
    private final PDDocument document;
    private final float contentWidth;
    private final float pageHeight;
    private final PDType1Font fontBold;
    private final PDType1Font fontRegular;
    private final PDType1Font fontItalic;

    private PDPage currentPage;
    /**
     * Replaced on every page break; the previous stream is closed at that point.
     */
    private PDPageContentStream currentCs;
    private int pageNumber;
    /**
     * Cursor in PDF user space, where 0 is the page bottom, so drawing moves it downward by
     * subtracting.
     */
    private float y;
    /**
     * Keyed by section index; registering the same index again overwrites the earlier page.
     */
    private final Map<Integer, PDPage> sectionPages = new HashMap<>();

    public LattePdfPageContext(PDDocument document, PDPage initialPage, PDPageContentStream initialCs,
                               float contentWidth, float pageHeight, PDType1Font fontBold,
                               PDType1Font fontRegular, PDType1Font fontItalic) {
        this.document = document;
        this.currentPage = initialPage;
        this.currentCs = initialCs;
        this.contentWidth = contentWidth;
        this.pageHeight = pageHeight;
        this.fontBold = fontBold;
        this.fontRegular = fontRegular;
        this.fontItalic = fontItalic;
        this.pageNumber = 1;
        // Leaves a 40-unit top margin on the first page, the same value used after each page
        // break.
        this.y = pageHeight - 40;
    }

    public void ensureSpace(float requiredHeight, String continuedTitle) throws IOException {
        // Breaks when the block would end below a 60-unit bottom margin. For example, y = 150 and
        // requiredHeight = 100 leaves 50, so a new page is started; y = 170 leaves 70 and drawing
        // stays on this page.
        if (y - requiredHeight < 60) {
            LattePdfLayoutHelper.drawFooter(currentPage, currentCs, fontItalic, pageNumber, contentWidth);
            currentCs.close();
            pageNumber++;
            // New pages are A4 whatever pageHeight was passed in, while y is reset from
            // pageHeight.
            currentPage = new PDPage(PDRectangle.A4);
            document.addPage(currentPage);
            currentCs = new PDPageContentStream(document, currentPage);
            y = pageHeight - 40;

            // A null or blank title adds no header. Otherwise the title is drawn at the top and y
            // drops 20 more, so the caller's block starts below it.
            if (continuedTitle != null && !continuedTitle.isBlank()) {
                currentCs.beginText();
                currentCs.setFont(fontBold, 11);
                currentCs.setNonStrokingColor(new Color(60, 60, 60));
                currentCs.newLineAtOffset(40, y - 11);
                currentCs.showText(continuedTitle);
                currentCs.endText();
                y -= 20;
            }
        }
    }

    /**
     * Breaks the page regardless of remaining space and draws no continuation title.
     */
    public void startNewPage() throws IOException {
        LattePdfLayoutHelper.drawFooter(currentPage, currentCs, fontItalic, pageNumber, contentWidth);
        currentCs.close();
        pageNumber++;
        currentPage = new PDPage(PDRectangle.A4);
        document.addPage(currentPage);
        currentCs = new PDPageContentStream(document, currentPage);
        y = pageHeight - 40;
    }

    public void registerSectionPage(int sectionIndex) {
        sectionPages.put(sectionIndex, currentPage);
    }

    /**
     * Returns null for an index that was never registered.
     */
    public PDPage getSectionPage(int sectionIndex) {
        return sectionPages.get(sectionIndex);
    }

    // Getters
    public PDDocument getDocument() { return document; }
    public PDPage getCurrentPage() { return currentPage; }
    public PDPageContentStream getCurrentCs() { return currentCs; }
    public int getPageNumber() { return pageNumber; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getContentWidth() { return contentWidth; }
    public float getPageHeight() { return pageHeight; }
    public PDType1Font getFontBold() { return fontBold; }
    public PDType1Font getFontRegular() { return fontRegular; }
    public PDType1Font getFontItalic() { return fontItalic; }
}
