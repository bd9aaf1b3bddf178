/*
 * Draws the top of the first report page into a shared page context: a title block with target
 * metadata and an optional notice about aperture data, then a boxed two-column contents list. Each
 * drawing method reads the content stream, fonts, content width and vertical cursor y from the
 * context. It draws downward from y and writes the new y back, so the next block starts below it.
 * The contents box is built in two passes: drawTableOfContents paints the entries, and
 * addTocLinkAnnotations later places clickable rectangles at the same offsets once section pages
 * can be looked up, so both passes must use the same start y and row spacing.
 */
package de.elrovan.platte.pdf;

import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTransitEvent;

import java.awt.Color;
import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;

/** Renders header and table of contents with anchor links. */
public final class LattePdfHeaderRenderer {

    private LattePdfHeaderRenderer() { }

    /** Draws the top report header and metadata notices. */
    public static void drawReportHeader(LattePdfPageContext ctx, long ticId, int sector, LatteLightcurveData data, List<LatteTransitEvent> allEvents, String warningText) throws IOException {
        // The fixed rows move the cursor down by 26 + 18 + 14 + 14 = 72 points. Without a notice
        // it moves a further 18; with one it moves 14, plus 11 per wrapped line, plus 7.
        PDPageContentStream cs = ctx.getCurrentCs();
        PDType1Font bold = ctx.getFontBold();
        PDType1Font regular = ctx.getFontRegular();
        float width = ctx.getContentWidth();
        float y = ctx.getY();

        // Title
        cs.beginText();
        cs.setFont(bold, 18f);
        cs.setNonStrokingColor(new Color(25, 60, 140)); // Dark blue
        // Each line's baseline sits at the cursor minus the font size, so the glyphs hang just
        // below y. The cursor then drops by a little more than that size to leave line spacing.
        cs.newLineAtOffset(40f, y - 18f);
        cs.showText("PLATTE - Transit Vetting Report");
        cs.endText();
        y -= 26f;

        // Subtitle
        cs.beginText();
        cs.setFont(regular, 10f);
        cs.setNonStrokingColor(Color.DARK_GRAY);
        cs.newLineAtOffset(40f, y - 10f);
        cs.showText("Elrovan Lightcurve Analysis Tool for Transiting Exoplanets (PLATTE)");
        cs.endText();
        y -= 18f;

        // Thin header hairline
        cs.setStrokingColor(new Color(200, 200, 200));
        cs.setLineWidth(1);
        cs.moveTo(40f, y);
        cs.lineTo(40f + width, y);
        cs.stroke();
        y -= 14f;

        // General metadata row
        String dateStr = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.US));
        // Null data or a null event list is reported as 0 data points or 0 marked transits instead
        // of failing.
        int markedTransits = allEvents != null ? allEvents.size() : 0;
        int dataPoints = data != null ? data.getDataPointCount() : 0;
        
        cs.beginText();
        cs.setFont(bold, 10f);
        cs.setNonStrokingColor(Color.BLACK);
        cs.newLineAtOffset(40f, y - 10f);
        // Consecutive showText calls inside one beginText/endText block continue where the
        // previous text ended. That is how the labels and values share one row even though the
        // font switches between bold and regular.
        cs.showText("Target TIC ID: ");
        cs.setFont(regular, 10f);
        cs.showText(String.valueOf(ticId));

        boolean isMulti = data != null && data.isMultiSector();
        // Multi-sector data ignores the sector argument and prints its own sector list. Otherwise
        // sector 14 prints "14", and sector 0 or a negative sector prints "All".
        String sectorsStr = isMulti ? data.getSectorsString() : (sector > 0 ? String.valueOf(sector) : "All");
        cs.setFont(bold, 10f);
        cs.showText(isMulti ? "   |   Sectors: " : "   |   Sector: ");
        cs.setFont(regular, 10f);
        cs.showText(sectorsStr);
        
        cs.setFont(bold, 10f);
        cs.showText("   |   Data Points: ");
        cs.setFont(regular, 10f);
        cs.showText(String.valueOf(dataPoints));
        
        cs.setFont(bold, 10f);
        cs.showText("   |   Marked Transits: ");
        cs.setFont(regular, 10f);
        cs.showText(String.valueOf(markedTransits));
        cs.endText();
        y -= 14f;

        // Generation date
        cs.beginText();
        cs.setFont(regular, 9f);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(40f, y - 9f);
        cs.showText("Generated on: " + dateStr);
        cs.endText();
        
        // For multi-sector data, count the marked events whose sector has TPF aperture data:
        // none omits the warning, some shows a partial notice
        if (warningText != null) {
            boolean isPartial = false;
            boolean shouldDrawWarning = true;
            // The coverage check runs only for multi-sector data with at least one marked event.
            // In every other case a non-null warningText draws the full red notice.
            if (data != null && data.isMultiSector() && allEvents != null && !allEvents.isEmpty()) {
                long availableCount = allEvents.stream()
                    .filter(e -> {
                        // An event with a positive sector number is looked up by sector, and any
                        // other event is looked up by its transit time. An event with no matching
                        // sector data counts as lacking aperture data.
                        LatteLightcurveData d = e.getSector() > 0 ? data.getSectorData(e.getSector()) : data.getSectorDataForTime(e.getTransitTime());
                        return d != null && d.hasSmallApertureData();
                    }).count();
                // Example with 5 marked events: 3 covered gives the amber partial notice, 5
                // covered skips the notice, and 0 covered keeps the red full notice.
                if (availableCount > 0 && availableCount < allEvents.size()) {
                    isPartial = true;
                } else if (availableCount == allEvents.size()) {
                    shouldDrawWarning = false;
                }
            }
            
            if (shouldDrawWarning) {
                // Draw warning, word-wrapped if necessary
                String singleWarning = isPartial 
                    ? "[!] Notice: Target Pixel File (TPF) unavailable for some sectors - Partial aperture diagnostics"
                    : "[!] Notice: Target Pixel File (TPF) unavailable - Aperture & pixel vetting diagnostics are omitted";
                    
                // The text wraps 4 points inside the content width. If wrapping returns nothing,
                // the unwrapped string is drawn as one line so the notice never disappears.
                List<String> wrappedDetails = LattePdfLayoutHelper.wrapText(bold, 8.5f, singleWarning, width - 4f);
                if (wrappedDetails.isEmpty()) wrappedDetails = List.of(singleWarning);
                
                // Example with two wrapped lines: baselines at y - 22.5 and y - 33.5, and the
                // cursor ends 14 + 22 + 7 = 43 points below where it started.
                float lineY = y - 14f;
                for (String wLine : wrappedDetails) {
                    cs.beginText();
                    cs.setFont(bold, 8.5f);
                    cs.setNonStrokingColor(isPartial ? new Color(180, 83, 9) /* Amber/Warning */ : new Color(200, 30, 30));
                    cs.newLineAtOffset(40f, lineY - 8.5f);
                    cs.showText(wLine);
                    cs.endText();
                    lineY -= 11f; // Advance to next line
                }
                y = lineY - 7f;
            } else {
                y -= 18f; // standard buffer gap
            }
        } else {
            y -= 18f; // standard buffer gap
        }

        // Writing y back is what lets the next renderer, for example drawTableOfContents, start
        // below this header.
        ctx.setY(y);
    }

    /** Draws the table of contents box with internal anchor links. */
    public static void drawTableOfContents(LattePdfPageContext ctx, boolean hasTransitSections, boolean hasDoubleStarTest, boolean hasPulsationDisentanglement) throws IOException {
        PDPageContentStream cs = ctx.getCurrentCs();
        PDType1Font bold = ctx.getFontBold();
        float width = ctx.getContentWidth();
        float y = ctx.getY();

        // The 70-point box holds the header at 13 points down and four rows whose baselines are 12
        // points apart, from 26 to 62 points down, leaving 8 points under the last row.
        float boxHeight = 70f;
        float boxX = 40f;

        // Box background
        cs.setNonStrokingColor(new Color(248, 250, 252)); // Very soft light gray
        // The order matters: the background fill comes first, then the narrow left strip, then the
        // outline stroke over both, so neither fill covers the border.
        cs.addRect(boxX, y - boxHeight, width, boxHeight);
        cs.fill();
        
        // Accent edge on the left (indigo)
        cs.setNonStrokingColor(new Color(99, 102, 241));
        cs.addRect(boxX, y - boxHeight, 3.5f, boxHeight);
        cs.fill();

        cs.setStrokingColor(new Color(226, 232, 240));
        cs.setLineWidth(0.8f);
        cs.addRect(boxX, y - boxHeight, width, boxHeight);
        cs.stroke();

        // Header
        cs.beginText();
        cs.setFont(bold, 8.5f);
        cs.setNonStrokingColor(new Color(71, 85, 105));
        cs.newLineAtOffset(boxX + 10, y - 13f);
        cs.showText("Contents / Navigation:");
        cs.endText();

        float col1X = boxX + 10;
        // Example: with a content width of 515 the second column starts at 40 + 257.5 + 10 = 307.5
        // points.
        float col2X = boxX + (width / 2) + 10;
        float rowY1 = y - 26f;
        float rowY2 = y - 38f;
        float rowY3 = y - 50f;
        float rowY4 = y - 62f;

        // Left Column
        renderTocEntry(ctx, 1, "1. Full Lightcurve Overview", col1X, rowY1, true);
        renderTocEntry(ctx, 2, "2. Stellar Parameters & DV Fits Results", col1X, rowY2, true);
        renderTocEntry(ctx, 3, "3. Marked Transit Cutouts & Diagnostics", col1X, rowY3, hasTransitSections);
        renderTocEntry(ctx, 4, "4. Nearby Stars & Field Survey Tests", col1X, rowY4, hasTransitSections);

        // Right Column
        renderTocEntry(ctx, 5, "5. Double Star Tests", col2X, rowY1, hasDoubleStarTest);
        renderTocEntry(ctx, 6, "6. Stellar Pulsation & Disentanglement", col2X, rowY2, hasPulsationDisentanglement);
        renderTocEntry(ctx, 7, "7. Starspot Modulation", col2X, rowY3, true);
        renderTocEntry(ctx, 8, "8. HRD & Planet Populations", col2X, rowY4, true);

        // The cursor ends 70 + 12 = 82 points below the box top.
        ctx.setY(y - (boxHeight + 12f));
    }

    /** Renders a single TOC entry, styled as a link or grayed out. */
    private static void renderTocEntry(LattePdfPageContext ctx, int targetPage, String text, float x, float y, boolean isAvailable) throws IOException {
        PDPageContentStream cs = ctx.getCurrentCs();
        PDType1Font regular = ctx.getFontRegular();
        float fontSize = 8.5f;
        // getStringWidth returns glyph units per 1000 of the font size. Dividing by 1000 and
        // multiplying by the size gives points; for example 4000 units at 8.5 points is 34 points.
        float textWidth = regular.getStringWidth(text) / 1000f * fontSize;

        // This only styles the entry. The clickable area comes separately from
        // createTocAnnotation, so a blue entry without a registered section page looks like a link
        // but does nothing.
        if (isAvailable) {
            // Blue link styling
            Color linkColor = new Color(37, 99, 235);
            cs.beginText();
            cs.setFont(regular, fontSize);
            cs.setNonStrokingColor(linkColor);
            cs.newLineAtOffset(x, y);
            cs.showText(text);
            cs.endText();
            
            // Draw a hairline underline for links
            cs.setStrokingColor(linkColor);
            cs.setLineWidth(0.5f);
            cs.moveTo(x, y - 1f);
            cs.lineTo(x + textWidth, y - 1f);
            cs.stroke();
        } else {
            // Gray out unavailable entries
            cs.beginText();
            cs.setFont(regular, fontSize);
            cs.setNonStrokingColor(new Color(156, 163, 175)); // light grey
            cs.newLineAtOffset(x, y);
            // Unavailable entries get the " (N/A)" suffix and no underline.
            cs.showText(text + " (N/A)");
            cs.endText();
        }
    }

    /** Adds transparent clickable link annotations over Table of Contents items. */
    public static void addTocLinkAnnotations(LattePdfPageContext ctx, PDPage tocPage, boolean hasTransitSections, boolean hasDoubleStarTest, boolean hasPulsationDisentanglement, float startY) throws IOException {
        PDType1Font regular = ctx.getFontRegular();
        float fontSize = 8.5f;
        float width = ctx.getContentWidth();
        float boxX = 40f;
        float col1X = boxX + 10;
        float col2X = boxX + (width / 2) + 10;
        // startY must be the y that drawTableOfContents read on entry. These offsets repeat that
        // method's row positions, so changing one layout without the other moves the click areas
        // off the text.
        float rowY1 = startY - 26f;
        float rowY2 = startY - 38f;
        float rowY3 = startY - 50f;
        float rowY4 = startY - 62f;

        // Register actual destination annotations
        createTocAnnotation(ctx, tocPage, 1, "1. Full Lightcurve Overview", col1X, rowY1, true, regular, fontSize);
        createTocAnnotation(ctx, tocPage, 2, "2. Stellar Parameters & DV Fits Results", col1X, rowY2, true, regular, fontSize);
        createTocAnnotation(ctx, tocPage, 3, "3. Marked Transit Cutouts & Diagnostics", col1X, rowY3, hasTransitSections, regular, fontSize);
        createTocAnnotation(ctx, tocPage, 4, "4. Nearby Stars & Field Survey Tests", col1X, rowY4, hasTransitSections, regular, fontSize);

        createTocAnnotation(ctx, tocPage, 5, "5. Double Star Tests", col2X, rowY1, hasDoubleStarTest, regular, fontSize);
        createTocAnnotation(ctx, tocPage, 6, "6. Stellar Pulsation & Disentanglement", col2X, rowY2, hasPulsationDisentanglement, regular, fontSize);
        createTocAnnotation(ctx, tocPage, 7, "7. Starspot Modulation", col2X, rowY3, true, regular, fontSize);
        createTocAnnotation(ctx, tocPage, 8, "8. HRD & Planet Populations", col2X, rowY4, true, regular, fontSize);
    }

    /** Creates one PDFBox link annotation to a page destination. */
    private static void createTocAnnotation(LattePdfPageContext ctx, PDPage tocPage, int targetPageNum, String text, float x, float y, boolean isAvailable, PDType1Font regular, float fontSize) throws IOException {
        if (!isAvailable) return; // no annotation for unavailable entries
        
        PDPage targetPage = ctx.getSectionPage(targetPageNum);
        // A section number with no registered page gets no annotation, rather than a destination
        // with no page.
        if (targetPage == null) return;

        // The width is measured on the text without " (N/A)", which matches the underlined text
        // because only available entries get this far.
        float textWidth = regular.getStringWidth(text) / 1000f * fontSize;
        
        PDAnnotationLink txtLink = new PDAnnotationLink();
        // The rectangle starts 2 points below the baseline and is 10 points tall, covering the
        // 8.5-point glyphs and the underline 1 point under the baseline.
        PDRectangle position = new PDRectangle(x, y - 2f, textWidth, 10f);
        txtLink.setRectangle(position);
        
        // No visible border around the link
        PDBorderStyleDictionary border = new PDBorderStyleDictionary();
        border.setWidth(0);
        txtLink.setBorderStyle(border);
        
        // Destination fit bounds to page width
        PDPageFitWidthDestination dest = new PDPageFitWidthDestination();
        dest.setPage(targetPage);
        // A fit-width destination with its top at the page height opens the target page scrolled
        // to its top edge.
        dest.setTop((int) ctx.getPageHeight());
        txtLink.setDestination(dest);
        
        // The annotation is added to the page object that was passed in, so that must be the page
        // the contents box was drawn on.
        tocPage.getAnnotations().add(txtLink);
    }
}
