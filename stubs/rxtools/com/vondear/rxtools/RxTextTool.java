// Stand-in for RxTools 1.x (com.vondear.rxtools), not served by any registry: only the members this app calls.
package com.vondear.rxtools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/** Builds styled text piece by piece. */
public final class RxTextTool {

    private RxTextTool() {
    }

    /** Starts a builder whose first piece is {@code text}. */
    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    /** Appends pieces; a style setter applies to the last piece appended. */
    public static final class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int pieceStart;

        private Builder(CharSequence first) {
            append(first);
        }

        public Builder append(CharSequence piece) {
            pieceStart = text.length();
            if (piece != null) {
                text.append(piece);
            }
            return this;
        }

        /** Colours the last piece appended. */
        public Builder setForegroundColor(int color) {
            if (text.length() > pieceStart) {
                text.setSpan(new ForegroundColorSpan(color), pieceStart, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return this;
        }

        /** Puts the built text into {@code textView}. */
        public void into(TextView textView) {
            textView.setText(text);
        }
    }
}
