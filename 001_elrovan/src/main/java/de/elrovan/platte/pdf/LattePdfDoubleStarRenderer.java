/*
 * Draws the binarity and double-star vetting section of a PDF report: a heading with a subtitle, a
 * colored summary banner, and a three-column table of catalog results. drawDoubleStarSection
 * drives the layout through a shared LattePdfPageContext, reading its current y and lowering it
 * after each block. When a row would not fit, it calls ensureSpace with a continuation title and
 * redraws the table header at the new y. Rows are sorted with the service comparator and wrapped
 * by the layout helper. Each row's status cell comes from determineDoubleStarStatusText, which
 * classifies an item by its binary flag and by keyword matches on its details and result.
 */
package de.elrovan.platte.pdf;

import de.elrovan.platte.dto.LatteDoubleStarItem;
import de.elrovan.platte.dto.LatteDoubleStarTestResult;
import de.elrovan.platte.services.LatteDoubleStarService;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public final class LattePdfDoubleStarRenderer {

    private LattePdfDoubleStarRenderer() {}

    /**
     * Lowercase substrings that mark an item as unconfirmed. They are checked before
     * SINGLE_STAR_PATTERNS, so text such as "ruwe check unavailable" counts as no detection even
     * though it also contains "ruwe".
     */
    private static final List<String> NO_DETECTION_PATTERNS = List.of(
            "not cross-identified", "not observed by", "no gaia", "no corot", "no entry",
            "query unavailable", "no detection", "check unavailable", "timed out", "timeout",
            "no rv data", "rv data missing"
    );

    private static final List<String> SINGLE_STAR_PATTERNS = List.of(
            "single star", "single", "ruwe", "aens", "aen", "non-eb"
    );

    /**
     * Returns true on the first pattern found as a substring of s. s must be non-null and already
     * lowercased, because the patterns are lowercase.
     */
    private static boolean matchesAny(String s, List<String> list) {
        for (String p : list) {
            if (s.contains(p)) return true;
        }
        return false;
    }

    /**
     * The binary flag wins outright. Otherwise details are checked before result, and within each
     * text the no-detection patterns come first. If details match neither list, result is tried.
     * Text that matches nothing, or null or blank details and result, falls through to "SINGLE
     * STAR".
     */
    public static String determineDoubleStarStatusText(LatteDoubleStarItem item) {
        if (item.isBinaryFlag()) {
            return "EB / BINARY";
        }
        String details = item.getDetails();
        if (details != null && !details.isBlank()) {
            String dLower = details.toLowerCase(Locale.ROOT);
            if (matchesAny(dLower, NO_DETECTION_PATTERNS)) return "No Detection";
            if (matchesAny(dLower, SINGLE_STAR_PATTERNS)) return "SINGLE STAR";
        }
        String result = item.getResult();
        if (result != null && !result.isBlank()) {
            String rLower = result.toLowerCase(Locale.ROOT);
            if (matchesAny(rLower, NO_DETECTION_PATTERNS)) return "No Detection";
            if (matchesAny(rLower, SINGLE_STAR_PATTERNS)) return "SINGLE STAR";
        }
        return "SINGLE STAR";
    }

    /**
     * Draws nothing when the result is null or has no items. The item list is dereferenced, so
     * getItems() must not return null.
     */
    public static void drawDoubleStarSection(LattePdfPageContext pageContext, long ticId, int numTests, LatteDoubleStarTestResult doubleStarResult) throws IOException {
        if (doubleStarResult == null || doubleStarResult.getItems().isEmpty()) {
            return;
        }

        // Reserves 150 units up front so the heading, subtitle, banner and table header stay
        // together. Null passes no continuation title.
        pageContext.ensureSpace(150f, null);

        // This stream is fetched once and used only for the heading and banner. The table code
        // re-reads getCurrentCs() because ensureSpace may replace the stream partway through the
        // table.
        PDPageContentStream cs = pageContext.getCurrentCs();
        PDType1Font bold = pageContext.getFontBold();
        PDType1Font regular = pageContext.getFontRegular();
        float contentWidth = pageContext.getContentWidth();

        // Header
        cs.beginText();
        cs.setFont(bold, 12f);
        cs.setNonStrokingColor(new Color(25, 45, 85));
        // Both text baselines are placed below the current y, 12 and 24 units down, and y does not
        // move until both are drawn. It then drops by 32 in one step.
        cs.newLineAtOffset(LattePdfConstants.MARGIN_X, pageContext.getY() - 12f);
        cs.showText("5. Stellar Binarity & Double Star Vetting (Catalog Cross-Match)");
        cs.endText();

        // Null Gaia ids become "N/A". The same strings are reused in the continuation title on
        // later pages.
        String gaiaDr2Id = doubleStarResult.getGaiaDr2Id() != null ? doubleStarResult.getGaiaDr2Id() : "N/A";
        String gaiaDr3Id = doubleStarResult.getGaiaDr3Id() != null ? doubleStarResult.getGaiaDr3Id() : "N/A";
        String doubleStarSubtitle = "Target: TIC " + ticId + "  |  Gaia DR2: " + gaiaDr2Id + "  |  Gaia DR3: " + gaiaDr3Id;
        cs.beginText();
        cs.setFont(regular, 8f);
        cs.setNonStrokingColor(new Color(100, 116, 139));
        cs.newLineAtOffset(LattePdfConstants.MARGIN_X, pageContext.getY() - 24f);
        cs.showText(doubleStarSubtitle);
        cs.endText();

        pageContext.setY(pageContext.getY() - 32f);

        // Overall Summary Banner
        float summaryBoxHeight = 32f;
        // hasBinary switches all three banner colors and both messages between a red warning and a
        // green pass.
        boolean hasBinary = doubleStarResult.hasBinaryIndication();
        Color bannerFill = hasBinary ? new Color(254, 242, 242) : new Color(240, 253, 244);
        Color bannerBorder = hasBinary ? new Color(220, 53, 69) : new Color(34, 197, 94);
        Color bannerText = hasBinary ? new Color(185, 28, 28) : new Color(21, 128, 61);

        cs.setNonStrokingColor(bannerFill);
        // The same rectangle is filled and then stroked, so the border is painted on top of the
        // fill.
        cs.addRect(LattePdfConstants.MARGIN_X, pageContext.getY() - summaryBoxHeight, contentWidth, summaryBoxHeight);
        cs.fill();
        cs.setStrokingColor(bannerBorder);
        cs.setLineWidth(1.0f);
        cs.addRect(LattePdfConstants.MARGIN_X, pageContext.getY() - summaryBoxHeight, contentWidth, summaryBoxHeight);
        cs.stroke();

        String bannerMsg = hasBinary
                ? "[!] WARNING: Potential stellar binarity / eclipsing binary indicator detected in " + doubleStarResult.getBinaryDetectionCount() + " catalog(s)."
                : "[OK] PASSED: No binarity or stellar false positive indicators identified across " + doubleStarResult.getItems().size() + " queried catalogs.";
        String bannerDesc = hasBinary
                ? "The transit events may be attributable to stellar eclipses or a background blend rather than a planet."
                : "Observations and astrometry are consistent with a single star / planetary candidate.";

        cs.beginText();
        cs.setFont(bold, 8.5f);
        cs.setNonStrokingColor(bannerText);
        cs.newLineAtOffset(LattePdfConstants.MARGIN_X + 8f, pageContext.getY() - 12f);
        cs.showText(LattePdfLayoutHelper.sanitizeForPdf(bannerMsg));
        cs.endText();

        cs.beginText();
        cs.setFont(regular, 7.5f);
        cs.setNonStrokingColor(new Color(60, 60, 60));
        cs.newLineAtOffset(LattePdfConstants.MARGIN_X + 8f, pageContext.getY() - 24f);
        cs.showText(LattePdfLayoutHelper.sanitizeForPdf(bannerDesc));
        cs.endText();

        // Moves past the 32-unit banner plus a 10-unit gap.
        pageContext.setY(pageContext.getY() - (summaryBoxHeight + 10f));

        // Table Column layout
        float col1W = 180f;
        float col3W = 75f;
        float col2W = contentWidth - col1W - col3W;
        float[] colWidths = {col1W, col2W, col3W};

        drawDoubleStarTableHeader(pageContext.getCurrentCs(), bold, pageContext.getY(), contentWidth, colWidths);
        pageContext.setY(pageContext.getY() - 18f);

        float dsLineHeight = 9.5f;
        int rowCount = 0;

        // The items are sorted as a copy, so the result's own list keeps its order.
        List<LatteDoubleStarItem> sortedItems = new ArrayList<>(doubleStarResult.getItems());
        sortedItems.sort(LatteDoubleStarService::compareDoubleStarItems);

        for (LatteDoubleStarItem item : sortedItems) {
            String catName = item.getCatalogName();
            // The wrap width leaves 4 units of padding on each side. An empty wrap falls back to
            // the raw name, or "" if it is null, so the row has at least one line.
            List<String> catWrapped = LattePdfLayoutHelper.wrapText(bold, 7.5f, catName, colWidths[0] - 8f);
            if (catWrapped.isEmpty()) catWrapped = List.of(catName != null ? catName : "");

            String findStr = item.getResult();
            if (item.getDetails() != null && !item.getDetails().isBlank()) {
                String details = item.getDetails().trim();
                if (!details.startsWith("http://") && !details.startsWith("https://")) {
                    findStr = findStr + " (" + details + ")";
                }
            }
            List<String> findWrapped = LattePdfLayoutHelper.wrapText(regular, 7.5f, findStr, colWidths[1] - 8f);
            if (findWrapped.isEmpty()) findWrapped = List.of(findStr != null ? findStr : "");

            // Row height grows by 9.5 for each extra line: 16 for one line, and 16 + 2 * 9.5 = 35
            // for three.
            int dsMaxLines = Math.max(1, Math.max(catWrapped.size(), findWrapped.size()));
            float rowHeight = 16f + (dsMaxLines - 1) * dsLineHeight;

            // A break happens when the row's bottom would fall within 25 units above the bottom
            // margin. The header is then redrawn so the continued table again starts with column
            // titles.
            if (pageContext.getY() - rowHeight < LattePdfConstants.MARGIN_BOTTOM + 25f) {
                pageContext.ensureSpace(rowHeight + 25f,
                        "5. Stellar Binarity & Double Star Vetting (continued) - TIC " + ticId + "  |  Gaia DR2: " + gaiaDr2Id + "  |  Gaia DR3: " + gaiaDr3Id);
                drawDoubleStarTableHeader(pageContext.getCurrentCs(), bold, pageContext.getY(), contentWidth, colWidths);
                pageContext.setY(pageContext.getY() - 18f);
            }

            // rowCount % 2 == 1 shades the 2nd, 4th and later rows. rowCount increments only after
            // a row is drawn.
            drawDoubleStarTableRow(pageContext.getCurrentCs(), bold, regular, pageContext.getY(), contentWidth, colWidths, item, rowCount % 2 == 1, rowHeight, dsLineHeight, catWrapped, findWrapped);
            pageContext.setY(pageContext.getY() - rowHeight);
            rowCount++;
        }

        // Adds an 8-unit gap below the table.
        pageContext.setY(pageContext.getY() - 8f);
    }

    /**
     * Fills an 18-unit-high bar downward from y and writes the three titles in white. Callers
     * lower y by 18 themselves afterwards.
     */
    private static void drawDoubleStarTableHeader(PDPageContentStream cs, PDType1Font bold, float y, float contentWidth, float[] colWidths) throws IOException {
        float rowHeight = 18f;
        cs.setNonStrokingColor(new Color(51, 65, 85));
        cs.addRect(LattePdfConstants.MARGIN_X, y - rowHeight, contentWidth, rowHeight);
        cs.fill();

        String[] headers = {"Catalog / Survey", "Finding / Classification", "Status"};
        float currentX = LattePdfConstants.MARGIN_X;

        cs.setFont(bold, 8f);
        cs.setNonStrokingColor(Color.WHITE);
        for (int i = 0; i < headers.length; i++) {
            cs.beginText();
            cs.newLineAtOffset(currentX + 4f, y - 12f);
            cs.showText(headers[i]);
            cs.endText();
            // Each title's x advances by its column width so the titles line up with the row
            // cells.
            currentX += colWidths[i];
        }
    }

    /**
     * Draws one row with its top edge at y, in this order: background, optional red status tint,
     * bottom rule, then text. Each fill paints over earlier content, so the text must come last.
     * The caller supplies the pre-wrapped lines and the height they need.
     */
    private static void drawDoubleStarTableRow(PDPageContentStream cs, PDType1Font bold, PDType1Font regular, float y, float contentWidth, float[] colWidths, LatteDoubleStarItem item, boolean isEvenRow, float rowHeight, float lineHeight, List<String> catLines, List<String> findLines) throws IOException {
        cs.setNonStrokingColor(isEvenRow ? new Color(248, 250, 252) : Color.WHITE);
        cs.addRect(LattePdfConstants.MARGIN_X, y - rowHeight, contentWidth, rowHeight);
        cs.fill();

        // Left edge of the status column, used for both its tint and its text.
        float xOffset = LattePdfConstants.MARGIN_X + colWidths[0] + colWidths[1];
        if (item.isBinaryFlag()) {
            cs.setNonStrokingColor(new Color(254, 226, 226));
            cs.addRect(xOffset, y - rowHeight, colWidths[2], rowHeight);
            cs.fill();
        }

        cs.setStrokingColor(new Color(226, 232, 240));
        cs.setLineWidth(0.5f);
        cs.moveTo(LattePdfConstants.MARGIN_X, y - rowHeight);
        cs.lineTo(LattePdfConstants.MARGIN_X + contentWidth, y - rowHeight);
        cs.stroke();

        // The first baseline sits 11.5 units below the row top, and each later line steps down by
        // lineHeight.
        float textStartY = y - 11.5f;

        // 1. Catalog Name
        cs.setFont(bold, 7.5f);
        cs.setNonStrokingColor(new Color(30, 41, 59));
        for (int i = 0; i < catLines.size(); i++) {
            cs.beginText();
            cs.newLineAtOffset(LattePdfConstants.MARGIN_X + 4f, textStartY - i * lineHeight);
            cs.showText(catLines.get(i));
            cs.endText();
        }

        // 2. Finding description
        cs.setFont(regular, 7.5f);
        cs.setNonStrokingColor(item.isBinaryFlag() ? new Color(185, 28, 28) : new Color(51, 65, 85));
        float findXOffset = LattePdfConstants.MARGIN_X + colWidths[0] + 4f;
        for (int i = 0; i < findLines.size(); i++) {
            cs.beginText();
            cs.newLineAtOffset(findXOffset, textStartY - i * lineHeight);
            cs.showText(findLines.get(i));
            cs.endText();
        }

        // 3. Status column
        String statusText = determineDoubleStarStatusText(item);
        boolean isBinary = item.isBinaryFlag();
        boolean isSingle = "SINGLE STAR".equals(statusText);
        Color statusColor = isBinary ? new Color(185, 28, 28) : (isSingle ? new Color(21, 128, 61) : new Color(100, 116, 139));

        cs.setFont(bold, 7.5f);
        cs.setNonStrokingColor(statusColor);
        cs.beginText();
        cs.newLineAtOffset(xOffset + 4f, textStartY);
        // The status text is drawn as a single unwrapped line.
        cs.showText(statusText);
        cs.endText();
    }
}
