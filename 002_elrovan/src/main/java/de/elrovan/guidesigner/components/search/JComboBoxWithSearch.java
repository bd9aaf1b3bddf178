package de.elrovan.guidesigner.components.search;

import de.elrovan.core.db.SearchableDataSource;

import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * A combo-box with editor that searches the data source as you type.
 *
 */
public final class JComboBoxWithSearch extends JComboBox<String> {

    /**
     * With a single worker, searches run one at a time in submission order and never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ItemSelectedListener selectionListener;
    private EnterKeyListener enterKeyListener;
    /**
     * Holds whether the selected event should be fired or not. If true then no
     * events will be fired. This can be used to avoid selection to fire events
     * to the listener.
     */
    private boolean selectionDisabled;
    private SearchableDataSource searchableDataSource;

    /**
     * Without init nothing is wired up: no key or item listener, and no data source.
     */
    public JComboBoxWithSearch() {
    }

    public JComboBoxWithSearch(SearchableDataSource searchableDataSource) {
        init(searchableDataSource);
    }

    /**
     * Sets up the necessary listeners for the widget.
     */
    public void init(final SearchableDataSource searchableDataSource) {
        // copy local parameters
        this.searchableDataSource = searchableDataSource;

        // set up class
        setEditable(true);
        // Clears the selection so the editor starts empty.
        setSelectedIndex(-1);
        setSelectedItem(null);
        setAutoscrolls(false);
        setLightWeightPopupEnabled(true);
        final JTextComponent editorComponent = (JTextComponent) getEditor().getEditorComponent();
        editorComponent.setText("");

        editorComponent.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // wird nicht behandelt
            }

            // Handled on release so the editor text already contains the new character.
            @Override
            public void keyReleased(KeyEvent keyEvent) {
                // bereits verarbeitete Events ignorieren
                if (keyEvent.isConsumed()) {
                    return;
                }
                // Tastenkombinationen mit Strg ignorieren
                if (keyEvent.isControlDown()) {
                    return;
                }
                // wenn relevante Taste oder Enter
                if (isRelevantKey(keyEvent) || (keyEvent.getKeyCode() == KeyEvent.VK_ENTER)) {
                    String text = editorComponent.getText();
                    // Fewer than 3 characters, even with Enter, triggers nothing and the event is
                    // not consumed.
                    if (text != null && text.length() >= 3) {
                        // all other listeners should ignore now
                        keyEvent.consume();
                        fireSearch(keyEvent.getKeyCode());
                    }
                }
            }

            @Override
            public void keyTyped(KeyEvent keyEvent) {
                // wird nicht behandelt
            }
        });

        addItemListener(itemEvent -> {
            // only care about selected
            int itemState = itemEvent.getStateChange();
            // fireSearch sets the flag before submitting a search. Within this class only
            // setSelectionDisabled clears it.
            if (selectionDisabled || itemState != ItemEvent.SELECTED) {
                return;
            }

            Object selectedObject = itemEvent.getItem();
            // Only entries present in the model are reported, not free text the editor completed
            // to.
            if (selectionListener != null && selectedObject != null && isSelectedItemInList()) {
                selectionListener.call(selectedObject.toString());
            }
        });
    }

    /**
     * Calls the search.
     *
     * @param keyCode the key code.
     */
    public void fireSearch(int keyCode) {
        String text = getText();
        // Enter goes to the enter listener only while selection is enabled. Otherwise Enter also
        // starts a search.
        if (!selectionDisabled && enterKeyListener != null && keyCode == KeyEvent.VK_ENTER) {
            enterKeyListener.call(text);
        } else {
            // Set before submitting so model changes made by the search fire no selection events.
            selectionDisabled = true;
            if (executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.submit(new SearchTask(text, searchableDataSource, this));
        }
    }

    /**
     * Is the pressed key a relevant key.
     *
     * @param keyEvent the key event.
     * @return <code>true</code> if the key represents a relevant key.
     */
    private boolean isRelevantKey(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        if (keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE) {
            return true;
        }
        if (keyCode == KeyEvent.VK_MINUS || keyCode == KeyEvent.VK_PLUS || keyCode == KeyEvent.VK_PERIOD) {
            return true;
        }
        // Only the main-row digits count. Numpad digits have their own key codes and are ignored.
        if (keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9) {
            return true;
        }
        return keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z;
    }

    /**
     * Is the selected item in the model.
     *
     * @return <code>true</code> if the selected item is in the model.
     */
    public boolean isSelectedItemInList() {
        // is only true if the selected item is in model's list
        // (because auto-complete allows for completions not in list)
        if (getSelectedItem() == null) {
            return false;
        }
        String itemString = getSelectedItem().toString();
        ComboBoxModel<String> model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            // The comparison is exact and case-sensitive, unlike the prefix matching during
            // completion.
            if (itemString.equals(model.getElementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the {@link ItemSelectedListener} for selection events.
     *
     * @param itemSelectedListener the item listener.
     * @see ItemSelectedListener
     */
    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        selectionListener = itemSelectedListener;
    }

    /**
     * Sets the {@link EnterKeyListener} for when enter is pressed.
     *
     * @param enterKeyListener the list.
     * @see EnterKeyListener
     */
    public void setEnterKeyListener(EnterKeyListener enterKeyListener) {
        this.enterKeyListener = enterKeyListener;
    }

    /**
     * Should selection events be ignored. If disabled (set to <code>true</code>)
     * no selection events will be fired until enabled back.
     *
     * @param selectionDisabled if <code>true</code>
     */
    public void setSelectionDisabled(boolean selectionDisabled) {
        this.selectionDisabled = selectionDisabled;
    }

    public String getText() {
        return ((JTextComponent) getEditor().getEditorComponent()).getText();
    }

    @Override
    public void removeNotify() {
        executor.shutdown();
        super.removeNotify();
    }
}
