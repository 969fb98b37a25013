/*
 * Stand-in for the SuperNova-Emoji library's EmojIconActions (not served by any registry here).
 * There is no emoji keyboard: ShowEmojIcon() only toggles a "popup shown" state, swaps the
 * button's icon (keyboard icon while shown, smiley icon while hidden, once setIconsIds was called)
 * and focuses the edit text. It does not take over the button's click listener. The colours are
 * ignored, and the KeyboardListener is stored but never called (no soft keyboard is watched).
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    public interface KeyboardListener {
        void onKeyboardOpen();

        void onKeyboardClose();
    }

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private int keyboardIcon;
    private int smileyIcon;
    private boolean showing;
    private KeyboardListener keyboardListener;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton,
                           String iconPressedColor, String tabsColor, String backgroundColor) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        showing = !showing;
        int icon = showing ? keyboardIcon : smileyIcon;
        if (emojiButton != null && icon != 0) {
            emojiButton.setImageResource(icon);
        }
        if (editText != null) {
            editText.requestFocus();
        }
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }
}
