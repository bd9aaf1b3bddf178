/*
 * Text preparation and footer drawing shared by the PDF renderers. sanitizeForPdf reduces text to
 * ASCII so the standard Type 1 fonts can show it, and wrapText and truncateText build on it to fit
 * text into a width measured from the font's glyph widths. drawFooter draws a hairline, a run of
 * text segments placed one after another with two underlined link annotations, and a right-aligned
 * page number. All methods are static and keep no state. The drawing method writes into a content
 * stream the caller has already opened and adds annotations to the page passed with it.
 */
package de.elrovan.platte.pdf;

import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

/** Text layout helpers for readable multi-line PDF reports. */
public final class LattePdfLayoutHelper {

    private LattePdfLayoutHelper() { }

    /** Converts unsupported characters into PDF-safe ASCII output. */
    public static String sanitizeForPdf(String s) {
        // Null comes back as an empty string, so wrapText returns no lines and truncateText
        // returns "" for it.
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // ASCII characters are copied unchanged, and every other character is either replaced
            // below or becomes '?'. The output is therefore pure ASCII, which the standard Type 1
            // fonts can encode for showText.
            if (c < 128) {
                sb.append(c);
                continue;
            }
            switch (c) {
                case '\u00b1':
                    sb.append("+-");
                    break;
                case '\u00b0':
                    sb.append(" deg");
                    break;
                case '\u2264':
                    sb.append("<=");
                    break;
                case '\u2265':
                    sb.append(">=");
                    break;
                case '\u2248':
                    sb.append("~");
                    break;
                case '\u2260':
                    sb.append("!=");
                    break;
                case '\u00d7':
                    sb.append("x");
                    break;
                case '\u00b7':
                    sb.append("*");
                    break;
                case '\u0394':
                    // Capital delta directly before 'm' (e.g. a magnitude difference) gets a hyphen
                    if (i + 1 < s.length() && s.charAt(i + 1) == 'm') {
                        // Example: a capital delta followed by "mag" becomes "Delta-mag", while
                        // one before "T" becomes "Delta T".
                        sb.append("Delta-");
                    } else {
                        sb.append("Delta ");
                    }
                    break;
                case '\u03b4':
                    sb.append("delta");
                    break;
                case '\u03c3':
                    // A space is inserted whenever the previous output character is not already a
                    // space. For example "3σ" becomes "3 sigma", "±σ" becomes "+- sigma", and a
                    // leading σ becomes "sigma".
                    if (sb.length() > 0 && (Character.isDigit(sb.charAt(sb.length() - 1)) || sb.charAt(sb.length() - 1) != ' ')) {
                        sb.append(" sigma");
                    } else {
                        sb.append("sigma");
                    }
                    break;
                case '\u2013':
                case '\u2014':
                    sb.append('-');
                    break;
                case '\u201c':
                case '\u201d':
                    sb.append('"');
                    break;
                case '\u2018':
                case '\u2019':
                    sb.append('\'');
                    break;
                default:
                    // Because some replacements are several characters long, the result can be
                    // longer than the input.
                    sb.append('?');
                    break;
            }
        }
        return sb.toString();
    }

    /** Wraps text to a maximum width for the selected font and size. */
    public static List<String> wrapText(PDType1Font font, float fontSize, String text, float maxWidth) throws IOException {
        List<String> lines = new ArrayList<>();
        // Wrapping sanitizes first, so the returned lines can go straight to showText. Null or
        // all-unsupported-free empty input yields an empty list, which callers must handle.
        String cleaned = sanitizeForPdf(text);
        if (cleaned.isEmpty()) {
            return lines;
        }
        // Splitting on runs of whitespace collapses spaces, tabs and newlines into single spaces.
        // Leading whitespace produces an empty first token, which is skipped below.
        String[] words = cleaned.split("\\s+");
        StringBuilder currentLine = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            // The first word of a line is taken without measuring, so a word wider than maxWidth
            // sits alone on its own line and extends past the limit.
            if (currentLine.isEmpty()) {
                currentLine.append(word);
            } else {
                // Each candidate is measured as the whole line plus the new word. Example: if "aa
                // bb" fits but "aa bb cc" does not, the result is ["aa bb", "cc"].
                String test = currentLine + " " + word;
                float width = font.getStringWidth(test) / 1000f * fontSize;
                if (width <= maxWidth) {
                    currentLine.append(" ").append(word);
                } else {
                    lines.add(currentLine.toString());
                    currentLine = new StringBuilder(word);
                }
            }
        }
        if (!currentLine.isEmpty()) {
            lines.add(currentLine.toString());
        }
        return lines;
    }

    /** Truncates text character-wise with an ellipsis to fit a maximum width. */
    public static String truncateText(PDType1Font font, float fontSize, String text, float maxWidth) throws IOException {
        if (text == null || text.isEmpty()) return "";
        String cleaned = sanitizeForPdf(text);
        if (font.getStringWidth(cleaned) / 1000f * fontSize <= maxWidth) {
            return cleaned;
        }
        String ellipsis = "...";
        float ellipsisWidth = font.getStringWidth(ellipsis) / 1000f * fontSize;
        // If even "..." is wider than maxWidth, the result is an empty string.
        if (ellipsisWidth >= maxWidth) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Characters are added greedily while the prefix plus the ellipsis still fits, and "..."
        // is always appended after the loop. If not even the first character fits, the result is
        // just "...".
        for (int i = 0; i < cleaned.length(); i++) {
            String test = sb.toString() + cleaned.charAt(i);
            float width = font.getStringWidth(test) / 1000f * fontSize;
            if (width + ellipsisWidth > maxWidth) {
                break;
            }
            sb.append(cleaned.charAt(i));
        }
        return sb.toString() + ellipsis;
    }

    /** Draws the common footer banner for each report page. */
    public static void drawFooter(PDPage page, PDPageContentStream cs, PDType1Font font, int pageNumber, float width) throws IOException {
        float regularSize = 8f;
        // The footer baseline is fixed 40 points above the page bottom, with the hairline 12
        // points above it. The footer does not depend on the page context's cursor.
        float footerY = 40f;

        // Draw a tiny hairline above footer
        cs.setStrokingColor(new Color(200, 205, 215));
        cs.setLineWidth(0.5f);
        cs.moveTo(40f, footerY + 12);
        cs.lineTo(40f + width, footerY + 12);
        cs.stroke();

        String branding = getElrovanVersion();
        // A missing or blank version gives the plain label without parentheses.
        String linkedBranding = branding != null && !branding.isBlank()
                ? "Elrovan (" + branding + ")"
                : "Elrovan";
        String middleText = " developed by Jan Beispiel   |   PLATTE report based on ";
        String latteSegment = "LATTE";
        String suffixText = ", substantially extended in Java";
        
        // Widths are measured before drawing, so each segment starts exactly where the previous
        // one ended. The same widths size the underlines and the link rectangles.
        float wBranding = font.getStringWidth(linkedBranding) / 1000f * regularSize;
        float wMiddle = font.getStringWidth(middleText) / 1000f * regularSize;
        float wLatte = font.getStringWidth(latteSegment) / 1000f * regularSize;
        
        Color linkColor = new Color(25, 70, 170); // Blue for links
        float currentX = 40f;
        
        // 1. Elrovan link + Underline styling
        cs.beginText();
        cs.setFont(font, regularSize);
        cs.setNonStrokingColor(linkColor);
        cs.newLineAtOffset(currentX, footerY);
        cs.showText(linkedBranding);
        cs.endText();
        
        cs.setStrokingColor(linkColor);
        cs.setLineWidth(0.5f);
        cs.moveTo(currentX, footerY - 1f);
        cs.lineTo(currentX + wBranding, footerY - 1f);
        cs.stroke();
        
        PDAnnotationLink pLink = new PDAnnotationLink();
        // The link rectangle starts 2 points below the baseline and is 11 points tall, covering
        // the 8-point text and its underline 1 point under the baseline.
        PDRectangle pRect = new PDRectangle(currentX, footerY - 2f, wBranding, 11f);
        pLink.setRectangle(pRect);
        PDActionURI pAction = new PDActionURI();
        pAction.setURI("https://www.projektseite.example");
        pLink.setAction(pAction);
        
        // No visible border around the link
        PDBorderStyleDictionary pBorder = new PDBorderStyleDictionary();
        pBorder.setWidth(0);
        pLink.setBorderStyle(pBorder);
        
        // Annotations go on the page that was passed in, so it must be the page this content
        // stream draws on, or the click areas will land on another page.
        page.getAnnotations().add(pLink);
        
        currentX += wBranding;
        
        // 2. layout static regular string
        cs.beginText();
        cs.setFont(font, regularSize);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(currentX, footerY);
        cs.showText(middleText);
        cs.endText();
        
        currentX += wMiddle;
        
        // 3. LATTE github link + Underline styling
        cs.beginText();
        cs.setFont(font, regularSize);
        cs.setNonStrokingColor(linkColor);
        cs.newLineAtOffset(currentX, footerY);
        cs.showText(latteSegment);
        cs.endText();
        
        cs.setStrokingColor(linkColor);
        cs.setLineWidth(0.5f);
        cs.moveTo(currentX, footerY - 1f);
        cs.lineTo(currentX + wLatte, footerY - 1f);
        cs.stroke();
        
        PDAnnotationLink lLink = new PDAnnotationLink();
        // The second link reuses the layout of the first, placed at the x reached after the middle
        // text.
        PDRectangle lRect = new PDRectangle(currentX, footerY - 2f, wLatte, 11f);
        lLink.setRectangle(lRect);
        PDActionURI lAction = new PDActionURI();
        lAction.setURI("https://github.com/noraeisner/LATTE");
        lLink.setAction(lAction);
        
        // No visible border around the link
        PDBorderStyleDictionary lBorder = new PDBorderStyleDictionary();
        lBorder.setWidth(0);
        lLink.setBorderStyle(lBorder);
        
        page.getAnnotations().add(lLink);
        
        currentX += wLatte;
        
        // 4. trailing suffix regular
        cs.beginText();
        cs.setFont(font, regularSize);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(currentX, footerY);
        cs.showText(suffixText);
        cs.endText();
        
        // 5. Right-aligned page number
        String pageText = "Page " + pageNumber;
        // The page number ends flush at 40 + width. Its left edge is found by subtracting its
        // measured width from that right margin.
        float pageTextWidth = font.getStringWidth(pageText) / 1000f * regularSize;
        cs.beginText();
        cs.setFont(font, regularSize);
        cs.setNonStrokingColor(Color.GRAY);
        cs.newLineAtOffset(40f + width - pageTextWidth, footerY);
        cs.showText(pageText);
        cs.endText();
    }

    /** Returns the optional version branding text for the footer. */
    private static String getElrovanVersion() {
        // Any failure while reading the configuration yields null, so the footer falls back to
        // plain "Elrovan" instead of aborting the report.
        try {
            // The configuration is read again on every footer drawn. The version is trimmed before
            // it is placed inside the parentheses.
            KonfigurationDTO dto = KonfiguratorFabrik.getKonfigurator().read();
            if (dto == null || dto.getVersion() == null) {
                return null;
            }
            return dto.getVersion().trim();
        } catch (Exception e) {
            return null;
        }
    }
}
