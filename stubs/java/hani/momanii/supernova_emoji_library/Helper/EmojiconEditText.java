/*
 * Stand-in for the SuperNova-Emoji library's EmojiconEditText (not served by any registry here).
 * A plain EditText: emoji are ordinary text and are not swapped for emoji images;
 * setEmojiconSize(int) is only stored.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    private int emojiconSize;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }
}
