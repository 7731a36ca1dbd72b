/*
 * Draws an android Keyboard as a vertical stack of horizontal rows of MaterialButtons, so keys can
 * be reached by moving focus rather than by touch. setKeyboard stores the keyboard, clears shift
 * and calls rebuildRows; that method orders keys into rows with getRows and creates one button per
 * key through createKeyButton. Each button's tag holds its key's first code: onClick passes that
 * code to the registered listener, and focusKeyByCode finds a button by it. Labels take the shift
 * state at the moment the buttons are built.
 */
package com.minovex.fs.ui.widgets;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;

public class TVKeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Pixel size of every key button, read again from dimension resources on each rebuildRows;
     * both stay zero until the first rebuild.
     */
    int keyHeight = 0;
    int keyWidth = 0;
    private Keyboard keyboard;
    private OnKeyboardActionListener keyActionListener;

    public TVKeyboardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TVKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Uppercases only labels shorter than three characters whose first character is lower case, so
     * "a" becomes "A" while longer labels keep their case; the keyboard must already be set.
     */
    private CharSequence applyShiftCase(CharSequence text) {
        // Apply uppercase if keyboard is shifted
        if (keyboard.isShifted() && text != null && text.length() < 3 && Character.isLowerCase(text.charAt(0))) {
            return text.toString().toUpperCase(); // basic uppercase
        }
        return text;
    }

    /**
     * Icon keys (language, delete, space) get an icon button, other keys with a label get a text
     * button, and keys with neither return null, which rebuildRows skips. The tag stores the first
     * key code for onClick and focusKeyByCode.
     */
    private MaterialButton createKeyButton(Keyboard.Key key) {
        MaterialButton keyButton = null;
        // A key with no codes is looked up as code 0, which maps to no icon.
        int resId = getIconResource(key.codes != null && key.codes.length > 0 ? key.codes[0] : 0);
        if (resId > 0) {
            keyButton = (MaterialButton) LayoutInflater.from(getContext()).inflate(R.layout.icon_button_def, null);
            keyButton.setIconResource(resId);
        } else if (key.label != null) {
            keyButton = (MaterialButton) LayoutInflater.from(getContext()).inflate(R.layout.key_button_def, null);
            keyButton.setText(applyShiftCase(key.label));
        }
        if (keyButton != null) {
            keyButton.setTag(key.codes[0]);
            keyButton.setOnClickListener(this);
        }
        return keyButton;
    }

    /**
     * Depth-first in child order, so the result is the first button of the topmost row that has
     * one.
     */
    private MaterialButton findFirstButton(View view) {
        if (view instanceof MaterialButton) {
            return (MaterialButton) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaterialButton button = findFirstButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Turns on focusable-in-touch-mode just for the requestFocus call, so focus moves even while
     * the device is in touch mode, then restores the earlier flag.
     */
    private void forceFocus(View view) {
        boolean isFocusableInTouch = view.isFocusableInTouchMode();
        if (!isFocusableInTouch) {
            view.setFocusableInTouchMode(true);
        }
        view.requestFocus();
        if (!isFocusableInTouch) {
            view.setFocusableInTouchMode(false);
        }
    }

    /**
     * Codes -901 and -902 share the language icon, KEYCODE_DELETE gets backspace and 32, the space
     * character, gets the space bar; any other code returns 0, meaning no icon.
     */
    private int getIconResource(int keyCode) {
        int resId = 0;
        if (keyCode == -902 || keyCode == -901) {
            resId = R.drawable.ic_language_24dp;
        } else if (keyCode == Keyboard.KEYCODE_DELETE) {
            resId = R.drawable.ic_backspace_24dp;
        } else if (keyCode == 32) {//kSpaceCode
            resId = R.drawable.ic_space_bar_24dp;
        }
        return resId;
    }

    /**
     * Sizes are read first; then, only when a keyboard is set, all existing rows are removed and
     * one full-width horizontal LinearLayout is added per row, holding fixed-size buttons.
     */
    private void rebuildRows() {
        keyHeight = (int) getResources().getDimension(R.dimen.key_height);
        keyWidth = (int) getResources().getDimension(R.dimen.key_width);
        float horizontalGap = getResources().getDimension(R.dimen.keyboard_horizontal_gap);
        float verticalGap = getResources().getDimension(R.dimen.keyboard_vertical_gap);

        if (keyboard != null) {
            removeAllViews();

            ArrayList<ArrayList<Keyboard.Key>> rows = getRows();

            for (ArrayList<Keyboard.Key> row : rows) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(HORIZONTAL);
                addView(rowLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                for (Keyboard.Key key : row) {
                    MaterialButton keyButton = createKeyButton(key);
                    if (keyButton != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(keyWidth, keyHeight);
                        params.setMargins(0, 0, 0, 0);
                        rowLayout.addView(keyButton, params);
                    }
                }
            }
        }
    }

    /**
     * Works like an insertion sort: rows stay ordered by the y of their first key, and keys in a
     * row by x. Example: keys at (x,y) (50,0), (0,40), (0,0) give rows [(0,0),(50,0)] and
     * [(0,40)].
     */
    private ArrayList<ArrayList<Keyboard.Key>> getRows() {
        ArrayList<ArrayList<Keyboard.Key>> rows = new ArrayList<>();

        for (Keyboard.Key key : keyboard.getKeys()) {
            ArrayList<Keyboard.Key> rowKeys = null;
            boolean added = false;
            for (int i = 0; i < rows.size(); i++) {
                ArrayList<Keyboard.Key> row = rows.get(i);
                if (row.get(0).y == key.y) {
                    rowKeys = row;
                    break;
                } else if (row.get(0).y > key.y) {
                    rowKeys = new ArrayList<>();
                    rows.add(i, rowKeys);
                    break;
                }
            }
            if (rowKeys == null) {
                rowKeys = new ArrayList<>();
                rows.add(rowKeys);
            }

            if (rowKeys.size() == 0) {
                rowKeys.add(key);
            } else {
                for (int j = 0; j < rowKeys.size(); j++) {
                    // The key goes before the first key further right; with the strict comparison,
                    // keys of equal x keep their arrival order.
                    if (rowKeys.get(j).x > key.x) {
                        rowKeys.add(j, key);
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    rowKeys.add(key);
                }
            }
        }
        return rows;
    }

    /**
     * Scans rows from the bottom up and each row left to right, focusing the first button whose
     * tag equals code; nothing happens if none matches. It unboxes the Integer tag that
     * createKeyButton puts on every button.
     */
    public void focusKeyByCode(int code) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View row = getChildAt(i);
            if (row != null && row instanceof LinearLayout) {
                for (int j = 0; j < ((LinearLayout) row).getChildCount(); j++) {
                    View button = ((LinearLayout) row).getChildAt(j);
                    if (button != null && (Integer) button.getTag() == code) {
                        forceFocus(button);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns false when there is no button yet, for example before setKeyboard is called.
     */
    public boolean focusFirstButton() {
        MaterialButton button = findFirstButton(this);
        if (button != null) {
            forceFocus(button);
            return true;
        }
        return false;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * The keyboard must be non-null because setShifted is called on it; shift is cleared before
     * the rebuild, so the new labels come out in lower case and the old buttons are dropped.
     */
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        keyboard.setShifted(false);
        requestLayout();
        rebuildRows();
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        this.keyActionListener = listener;
    }

    /**
     * Only views with an Integer tag, which are the key buttons, send a code, and only when a
     * listener has been set.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            if (keyActionListener != null) {
                keyActionListener.onKey((Integer) tag);
            }
        }
    }

    /**
     * Receives the first code of the clicked key, including negative special codes such as the
     * delete code.
     */
    public interface OnKeyboardActionListener {
        void onKey(int keyCode);
    }
}
