/*
 * Holds one emoji as its text, optionally with a numeric index and a single symbol char, and can
 * be passed between Android components as a Parcelable. The static factories build instances
 * through the private no-arg constructor from a code point, a char, a string or an index/symbol
 * pair. Equality and hashing use only the unicode text, so two instances with the same text but
 * different index or symbol are equal.
 */
package net.fenrezo.android.ui.emojicon.emoji;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Emojicon implements Parcelable {
    private String unicode;
    private int index;
    private char symbol;

    private Emojicon() {
    }

    public Emojicon(String unicode) {
        this.unicode = unicode;
    }

    public Emojicon(int index, char symbol, String unicode) {
        this.index = index;
        this.symbol = symbol;
        this.unicode = unicode;
    }

    /**
     * A code point in the Basic Multilingual Plane fits in one char; one above it, such as
     * 0x1F600, becomes a surrogate pair of two chars through Character.toChars.
     */
    public static final String codePointToString(int codePoint) {
        if (Character.charCount(codePoint) == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        emoji.unicode = codePointToString(codePoint);
        return emoji;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon emoji = new Emojicon();
        emoji.unicode = Character.toString(ch);
        return emoji;
    }

    public static Emojicon fromString(String value) {
        Emojicon emoji = new Emojicon();
        emoji.unicode = value;
        return emoji;
    }

    /**
     * Leaves unicode unset, and narrowing the int symbol to a char keeps only its low 16 bits.
     */
    public static Emojicon fromIndexAndSymbol(int index, int symbol) {
        Emojicon emoji = new Emojicon();
        emoji.index = index;
        emoji.symbol = (char) symbol;
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && unicode.equals(((Emojicon) o).unicode);
    }

    @Override
    public int hashCode() {
        return unicode.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (index, symbol, unicode) must match the read order in the Parcel
     * constructor. The char symbol is widened to an int here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(symbol);
        dest.writeString(unicode);
    }

    public int getIndex() {
        return index;
    }

    public char getSymbol() {
        return symbol;
    }

    public String getUnicode() {
        return unicode;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EmojiSource {}

    /**
     * Reads the fields in the same order writeToParcel wrote them and casts the symbol int back to
     * a char.
     */
    public Emojicon(Parcel in) {
        index = in.readInt();
        symbol = (char) in.readInt();
        unicode = in.readString();
    }

    /**
     * Parcelable needs this field so Android can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in);
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
