/*
 * A full-screen search panel for remote-control use: an on-screen keyboard with Cyrillic, Latin
 * and symbol layouts, a query field, history buttons and a suggestion grid. Key presses from the
 * on-screen keyboard (onKey) and from hardware or remote keys (dispatchKeyEvent) both edit the
 * query through appendChar and deleteChar. Those methods then call notifyQueryChanged, which
 * mirrors the text into the query field and reports it to the listener. latinMode and symbolsShown
 * together decide which layout is shown. Submitting, picking a suggestion, sharing and copying are
 * reported or performed through the setter-installed listeners. open and close toggle visibility
 * and notify the open/close listener only on a real change.
 */
package com.minovex.fs.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.fs.data.app.Suggestion;
import com.minovex.fs.ui.adapters.SuggestionAdapter;
import com.minovex.fs.ui.adapter.holder.BaseViewHolder.OnItemListener;
import com.minovex.fs.util.TorrentLauncher;
import com.minovex.fs.util.UrlUtils;
import com.google.android.material.button.MaterialButton;
import com.lapism.searchview.SearchView;
import com.lapism.searchview.ISearchItem;

import dkc.video.beta_vbox.R;

import app.i18n.LocaleHelper;
import app.ui.VoiceSearchKt;
import app.features.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "unused"})
public class SearchFrame extends FrameLayout implements TVKeyboardView.OnKeyboardActionListener, OnItemListener {

    private Keyboard latinKeyboard;
    private Keyboard cyrillicKeyboard;
    private Keyboard symbolsKeyboard;
    private TVKeyboardView keyboardView;
    private TextView queryInput;
    // Mirror of the input text. It is updated by setQuery and notifyQueryChanged, passed to the
    // adapter in setSuggestions, and reported to the query listener.
    private String query;
    protected RecyclerView suggestionsList;
    private SuggestionAdapter suggestionAdapter = null;
    // Which alphabet was last chosen. It is needed to return to the right layout when the symbols
    // layout is closed.
    private boolean latinMode = false;
    private boolean symbolsShown = false;

    public SearchFrame(Context context) {
        this(context, null);
    }

    public SearchFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    // Shared by every history button. Tapping one replaces the whole query with the button's text
    // and notifies listeners. Empty labels are ignored.
    private View.OnClickListener suggestionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof MaterialButton) {
                String s = ((MaterialButton) view).getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    setQuery(s);
                    notifyQueryChanged();
                }
            }
        }
    };
    private SearchView.OnQueryTextListener queryChangeListener = null;
    private SearchView.OnOpenCloseListener openCloseListener = null;
    private SearchView.OnVoiceClickListener voiceClickListener = null;
    private SuggestionSelectedListener suggestionSelectedListener = null;

    // Builds the new text by concatenating the current text with c, so the text always grows at
    // the end, regardless of cursor position.
    private void appendChar(char c) {
        queryInput.setText(queryInput.getText() + String.valueOf(c));
        notifyQueryChanged();
    }

    // Focus lands on the key that switches back, e.g. after going Latin it sits on -902. Repeated
    // presses in place therefore flip between layouts. symbolsShown is left unchanged.
    private void switchKeyboard(boolean toLatin) {
        keyboardView.setKeyboard(toLatin ? latinKeyboard : cyrillicKeyboard);
        keyboardView.focusKeyByCode(toLatin ? -902 : -901);
        latinMode = toLatin;
    }

    // Removes only the last character. On empty text nothing changes and no listener is notified.
    private void deleteChar() {
        if (queryInput != null && queryInput.getText().length() > 0) {
            queryInput.setText(queryInput.getText().subSequence(0, queryInput.getText().length() - 1));
            notifyQueryChanged();
        }
    }

    // An empty query is never submitted, and there is no effect when no listener is set.
    private void submitQuery() {
        if (queryInput.getText().length() > 0) {
            if (queryChangeListener != null) {
                queryChangeListener.onQueryTextSubmit(queryInput.getText().toString());
            }
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_dialog, this, true);

        latinKeyboard = new Keyboard(getContext(), R.xml.latin);
        // The Cyrillic layout depends on the locale: one XML for Ukrainian, another otherwise. The
        // keyboard starts on this layout, matching latinMode's initial false.
        cyrillicKeyboard = new Keyboard(getContext(), LocaleHelper.isUkrainian(getContext()) ? R.xml.cyrilic : R.xml.cyrilic_ru);
        symbolsKeyboard = new Keyboard(getContext(), R.xml.symbols);

        queryInput = findViewById(R.id.search_input);
        if (!TextUtils.isEmpty(getQuery()))
            queryInput.setText(getQuery());

        suggestionsList = findViewById(R.id.films_list);
        // Any orientation other than portrait, such as landscape or undefined, gets a 3-column
        // grid. Portrait gets a single column.
        final int spanCount;
        if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
            spanCount = 3;
        else
            spanCount = 1;

        suggestionsList.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        suggestionsList.addItemDecoration(new SpacingItemDecoration(getContext(), R.dimen.inline_padding));
        if (suggestionAdapter == null)
            suggestionAdapter = new SuggestionAdapter(null, FeatureFlags.isTorrentsEnabled(getContext()));
        suggestionAdapter.setItemClickListener(this);
        suggestionsList.setAdapter(suggestionAdapter);

        keyboardView = (TVKeyboardView) findViewById(R.id.keyboard);
        keyboardView.setKeyboard(cyrillicKeyboard);
        keyboardView.setOnKeyboardActionListener(this);

        MaterialButton btnVoice = (MaterialButton) findViewById(R.id.btnVoice);
        btnVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onVoiceClick();
            }
        });
        // The voice button is hidden entirely (GONE, so it takes no space) when voice search is
        // unavailable.
        btnVoice.setVisibility(VoiceSearchKt.isVoiceSearchAvailable(getContext()) ? View.VISIBLE : View.GONE);

    }

    // setQuery also writes the same text back into the input. The listener then receives the
    // stored query rather than reading the view.
    private void notifyQueryChanged() {
        setQuery(queryInput.getText().toString());
        if (queryChangeListener != null) {
            queryChangeListener.onQueryTextChange(getQuery());
        }
    }

    private void copyQuery() {
        if (queryInput.getText().length() > 0) {
            String text = queryInput.getText().toString();
            TorrentLauncher.copyText(getContext(), text);
        }
    }

    private void shareQuery() {
        if (queryInput.getText().length() > 0) {
            UrlUtils.shareText(queryInput.getText().toString(), getContext());
        }
    }


    // The voice listener is told first, whether or not voice search can start. The method returns
    // true only when the context is a FragmentActivity and startVoiceSearch reports success.
    private boolean onVoiceClick() {
        if (voiceClickListener != null) {
            voiceClickListener.onVoiceClick();
        }

        if (getContext() instanceof FragmentActivity) {
            return VoiceSearchKt.startVoiceSearch((FragmentActivity) getContext());
        } else {
            return false;
        }
    }

    // Any code not handled by a case is cast to a char and appended, so a key with code 65 adds
    // 'A'. The negative codes -901 and -902 switch to the Latin and Cyrillic layouts.
    @Override
    public void onKey(int primaryCode) {
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                deleteChar();
                break;
            // Toggles the symbols layout. Leaving it restores the alphabet given by latinMode.
            // Focus stays on the mode-change key in both cases.
            case Keyboard.KEYCODE_MODE_CHANGE:
                symbolsShown = !symbolsShown;
                if (symbolsShown)
                    keyboardView.setKeyboard(symbolsKeyboard);
                else
                    keyboardView.setKeyboard(latinMode ? latinKeyboard : cyrillicKeyboard);
                keyboardView.focusKeyByCode(Keyboard.KEYCODE_MODE_CHANGE);
                break;
            case -901:
                switchKeyboard(true);
                break;
            case -902:
                switchKeyboard(false);
                break;
            default:
                appendChar((char) primaryCode);
        }
    }

    // Moves focus to the keyboard's first key.
    public void hideKeyboardPreview() {
        keyboardView.focusFirstButton();
    }

    // Keys are intercepted only while the panel is visible, and only on ACTION_DOWN, so each press
    // acts once. Everything else goes to the normal dispatch.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isOpen() && event.getAction() == KeyEvent.ACTION_DOWN) {
            final int keyCode = event.getKeyCode();
            // Search tries voice first. If voice is unavailable or fails to start, the typed query
            // is submitted instead, and the key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (VoiceSearchKt.isVoiceSearchAvailable(getContext())) {
                    if (onVoiceClick()) {
                        return true;
                    }
                }
                submitQuery();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                submitQuery();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                appendChar(' ');
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_DEL) {
                deleteChar();
                return true;
            }

            // Menu flips between the Latin and Cyrillic alphabets without touching symbolsShown.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                switchKeyboard(!latinMode);
                return true;
            }
            // getUnicodeChar returns 0 for keys that produce no character. The c > 0 test lets
            // such keys, like arrows, fall through to normal focus handling.
            char c = (char) event.getUnicodeChar();
            if (c > 0 && isPrintable(c)) {
                appendChar(c);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Calling close when already hidden does nothing, so onClose fires once per real transition.
    public void close() {
        if (getVisibility() == View.GONE)
            return;
        setVisibility(View.GONE);
        if (openCloseListener != null)
            openCloseListener.onClose();
    }

    public String getQuery() {
        return this.query;
    }

    // The action depends on the item's view type. Type 53 selects the suggestion at that position,
    // and type 77 submits the current query. SHARE and COPY act on the typed text. Long clicks are
    // handled the same as short clicks.
    @Override
    public void onItemAction(View view, int position, boolean longClick) {
        if (suggestionAdapter != null) {
            if (suggestionAdapter.getItemViewType(position) == 53) {
                Suggestion suggestion = suggestionAdapter.getItemAt(position);
                if (suggestion != null) {
                    if (suggestionSelectedListener != null) {
                        suggestionSelectedListener.onSuggestionSelected(suggestion);
                    }
                }
            } else if (suggestionAdapter.getItemViewType(position) == 77) {
                submitQuery();
            } else if (suggestionAdapter.getItemViewType(position) == SuggestionAdapter.SHARE) {
                shareQuery();
            } else if (suggestionAdapter.getItemViewType(position) == SuggestionAdapter.COPY) {
                copyQuery();
            }
        }
    }

    public boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    // A character counts as printable when it is not an ISO control character, belongs to a known
    // Unicode block, and is not in the SPECIALS block.
    public boolean isPrintable(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return (!Character.isISOControl(c)) &&
                block != null &&
                block != Character.UnicodeBlock.SPECIALS;
    }

    // Opening when already visible does nothing. After 300 ms, focus moves to the first key, once
    // the panel has been laid out.
    public void open() {
        if (getVisibility() == View.VISIBLE)
            return;
        setVisibility(View.VISIBLE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboardPreview();
            }
        }, 300L);

        if (openCloseListener != null)
            openCloseListener.onOpen();
    }

    // Old buttons lose their click listener before removal. Then one button is inflated per item,
    // in list order, with that item's title and icon. items must not be null.
    public void setSuggestionHistory(List<ISearchItem> items) {
        LinearLayout suggestsContainer = (LinearLayout) findViewById(R.id.suggestsHistory);
        if (suggestsContainer != null) {
            for (int i = 0; i < suggestsContainer.getChildCount(); i++) {
                View v = suggestsContainer.getChildAt(i);
                if (v instanceof MaterialButton) {
                    v.setOnClickListener(null);
                }
            }
            suggestsContainer.removeAllViews();
            for (ISearchItem itm : items) {
                MaterialButton btn = (MaterialButton) LayoutInflater.from(getContext()).inflate(R.layout.sugg_button_def, null);
                btn.setText(itm.getTitle());
                btn.setIconResource(itm.getIcon());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                suggestsContainer.addView(btn, lp);
                btn.setOnClickListener(suggestionClickListener);
            }
        }
    }

    // A null list is ignored, leaving the current suggestions in place. The current query is
    // handed to the adapter before the items are replaced.
    public void setSuggestions(ArrayList<Suggestion> items) {
        if (items != null && suggestionAdapter != null) {
            suggestionAdapter.setSearchQuery(getQuery());
            suggestionAdapter.replaceItems(items);
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    public void setOnOpenCloseListener(SearchView.OnOpenCloseListener listener) {
        openCloseListener = listener;
    }

    public void setOnQueryChangeListener(SearchView.OnQueryTextListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSuggestionSelectedListener(SuggestionSelectedListener listener) {
        suggestionSelectedListener = listener;
    }

    public void setOnVoiceClickListener(SearchView.OnVoiceClickListener listener) {
        voiceClickListener = listener;
    }

    // The null check lets this run before the input view exists. The stored query is still updated
    // in that case.
    public void setQuery(String query) {
        this.query = query;
        if (queryInput != null)
            queryInput.setText(query);
    }

    // Receives the suggestion picked from the grid. It is called only for non-null items.
    public interface SuggestionSelectedListener {
        void onSuggestionSelected(Suggestion suggestion);
    }

}
