package de.elrovan.guidesigner.components.search;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Installed as the editor's document, so every insertion passes through insertString, which
 * replaces the whole text with the closest matching item.
 */
public class AutoCompleteJComboBoxer extends PlainDocument {

    private final JTextComponent editor;
    private final JComboBox<String> comboBox;
    private final ComboBoxModel<String> model;

    /**
     * Erzeugt eine neue Komponente zum Aufsetzen der Autocompletion.
     *
     * @param comboBox comboBox die Ziel-Komponente
     */
    public AutoCompleteJComboBoxer(JComboBox<String> comboBox) {
        this.comboBox = comboBox;
        comboBox.setEditable(true);
        model = comboBox.getModel();
        editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
        // From here on, typed characters and setText on the editor both reach insertString below.
        editor.setDocument(this);

        // Markiere den Text, wenn der Fokus verloren geht
        editor.addFocusListener(
                new FocusAdapter() {

                    public void focusLost(FocusEvent e) {
                        highlightCompletedText(0);
                    }
                });
        // Enter markiert den Text, Escape setzt auf den ersten Eintrag zurück
        editor.addKeyListener(
                new KeyAdapter() {

                    public void keyPressed(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            highlightCompletedText(0);
                        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            AutoCompleteJComboBoxer.this.comboBox.setSelectedIndex(0);
                            if (AutoCompleteJComboBoxer.this.comboBox.getSelectedItem() != null) {
                                editor.setText(AutoCompleteJComboBoxer.this.comboBox.getSelectedItem().toString());
                            }
                            highlightCompletedText(0);
                        }
                    }
                });
        // selected item
        Object selected = comboBox.getSelectedItem();
        if (selected != null) {
            editor.setText(selected.toString());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * This method is the core of the component. It gets called whenever a
     * character is entered into the text field.
     */
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        int offset = offs;

        // Example: the text is "Mar", offs is 3 and str is "s", so the proposed result is "Mars".
        String currentText = getText(0, getLength());                    // get text
        String beforeOffset = currentText.substring(0, offset);          // text before offset
        String afterOffset = currentText.substring(offset, currentText.length());   // text after offset
        String proposedResult = beforeOffset + str + afterOffset;        // proposed result

        // look for an item that starts with the proposed text
        Object item = lookupItem(proposedResult);       // find prefix match
        if (item != null) {
            // match found
            comboBox.setSelectedItem(item); // select the item
        } else {
            // no items begin with the text
            item = comboBox.getSelectedItem();
            if (item == null) {
                return;                    // no selected item --> can't do anything either
            } else {
                // With no match, the offset is pulled back so the highlight below starts where it
                // was before typing. For example, with "Mars" selected, offset 2 and "x" typed,
                // offset becomes 1 and the highlight starts at 2 again.
                offset -= str.length();    // reset the offset to see if an item begins with currentText
            }
            comboBox.getToolkit().beep();
        }

        // insert the closest item into model and highlight the end
        super.remove(0, getLength());
        super.insertString(0, item.toString(), a);
        // The whole item set at offset 0, for example by setText on selection, selects all of it.
        if (item.toString().equals(str) && offset == 0) {
            // the whole item was inserted at once, so highlight all of it
            highlightCompletedText(0);
        } else {
            highlightCompletedText(offset + str.length());
            // The popup is only opened while the combo box is on screen.
            if (comboBox.isShowing()) {
                comboBox.setPopupVisible(true);
            }
        }
    }

    // Highlight-Method
    private void highlightCompletedText(int start) {
        // The caret goes to the end and then back to start, which selects the completed tail. A
        // start of 0 selects everything.
        editor.setCaretPosition(getLength());
        editor.moveCaretPosition(start);
    }

    // finde das erste Modell Elements. das mit dem String anfängt
    private Object lookupItem(String pattern) {
        // The current selection is checked first, so typing on within it keeps it even when an
        // earlier model entry also matches. An empty pattern matches any item.
        Object selectedItem = model.getSelectedItem();
        // Wenn startsWithIgnoreCase true ist nur zurückgeben, sonst weiter suchen
        if (selectedItem != null && startsWithIgnoreCase(selectedItem.toString(), pattern)) {
            return selectedItem;
        } else {
            // iteriere über die liste, um einen passenden Eintrag zu finden
            for (int i = 0, n = model.getSize(); i < n; i++) {
                Object currentItem;
                if (pattern != null && (currentItem = model.getElementAt(i)) != null && startsWithIgnoreCase(currentItem.toString(), pattern)) {
                    return currentItem;
                }
            }
        }
        // wenn kein String gefunden wurde, gebe null zurück
        return null;
    }

    // true, wenn s1 mit s2 beginnt (case-insensitive)
    private boolean startsWithIgnoreCase(String s1, String s2) {
        // Both sides are uppercased with the default locale before comparing.
        return s1.toUpperCase().startsWith(s2.toUpperCase());
    }
}
