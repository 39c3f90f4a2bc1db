package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.prema_telecom.intel_super.R;

/**
 * Shows the common text smileys as images.
 */
public final class EmoticonUtil {

    private static final String[] CODES = {":)", ":(", ";)", ":D"};
    /**
     * Parallel to CODES: IMAGES[i] is the picture for CODES[i].
     */
    private static final int[] IMAGES = {R.drawable.emo_smile, R.drawable.emo_sad, R.drawable.emo_wink,
            R.drawable.emo_laugh};

    private EmoticonUtil() {
    }

    /**
     * Returns text with each smiley code covered by an image span of its picture. The string
     * itself stays the same, so toString() gives back the codes.
     */
    public static CharSequence addEmoticons(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < CODES.length; i++) {
            for (int start = text.indexOf(CODES[i]); start >= 0;
                 start = text.indexOf(CODES[i], start + CODES[i].length())) {
                // Exclusive at both ends, so text typed at either edge of a code is not covered by
                // its image.
                spannable.setSpan(new ImageSpan(context, IMAGES[i]), start, start + CODES[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
