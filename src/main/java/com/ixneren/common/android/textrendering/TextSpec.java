/*
 * Holds the settings for rendering one piece of text: the string and its hint, font name and
 * modifier, text and stroke colors, relative stroke width, frame resource, alignment, padding, and
 * a set of bubble settings. Values are plain fields behind getters and setters, except the font
 * modifier, which is stored as its stable id string and turned back into a FontModifier on read.
 * clone, equals and hashCode each cover the same fifteen fields. writeToParcel and CREATOR move
 * those fields through a Parcel in one fixed order, and the two sides must stay in step.
 */
package com.ixneren.common.android.textrendering;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ixneren.common.Proguard;

public class TextSpec implements Parcelable, Proguard.Keep {
    @NonNull
    private String fontName;
    /**
     * Stored as the stable id string rather than the enum, so it is compared, hashed and parceled
     * as a plain string; it starts as the REGULAR modifier's id.
     */
    private String fontModifierId = FontModifier.REGULAR.getStableId();
    private int textColor;
    private int strokeColor;
    private int frameResId;
    private String text;
    private String hint;
    private float relativeStrokeWidth;
    /**
     * Expected to hold one of the ALIGN_ constants below, but setTextAlign stores any int without
     * checking it.
     */
    private int textAlign;
    private int padding;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private int bubbleId;
    /**
     * A new TextSpec starts with a white bubble, a transparent bubble stroke, a width factor of 1,
     * no mirroring and bubbleId 0.
     */
    private int bubbleColor = Color.WHITE;
    private int bubbleStrokeColor = Color.TRANSPARENT;
    private float bubbleWidthFactor = 1f;
    private boolean bubbleMirror;

    @NonNull
    public String getFontName() {
        return fontName;
    }

    public void setFontName(@NonNull String fontName) {
        this.fontName = fontName;
    }

    public FontModifier getFontModifier() {
        // Converts the stored id back through FontModifier.fromStableId on every call, so the id
        // string is the only stored form of the modifier.
        return FontModifier.fromStableId(fontModifierId);
    }

    public void setFontModifier(FontModifier fontModifier) {
        // A null modifier is replaced by REGULAR, so this setter never stores a null id; only
        // createFromParcel can.
        if (fontModifier == null) {
            fontModifier = FontModifier.REGULAR;
        }
        fontModifierId = fontModifier.getStableId();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getFrameResId() {
        return frameResId;
    }

    public void setFrameResId(int frameResId) {
        this.frameResId = frameResId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public float getRelativeStrokeWidth() {
        return relativeStrokeWidth;
    }

    public void setRelativeStrokeWidth(float strokeWidth) {
        this.relativeStrokeWidth = strokeWidth;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public void setBubbleId(int bubbleId) {
        this.bubbleId = bubbleId;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
    }

    public int getBubbleStrokeColor() {
        return bubbleStrokeColor;
    }

    public void setBubbleStrokeColor(int bubbleStrokeColor) {
        this.bubbleStrokeColor = bubbleStrokeColor;
    }

    public float getBubbleWidthFactor() {
        return bubbleWidthFactor;
    }

    /**
     * The FloatRange annotation is a lint hint only; a value outside 0 to 3 is stored as given.
     */
    public void setBubbleWidthFactor(@FloatRange(from = 0, to = 3) float bubbleWidthFactor) {
        this.bubbleWidthFactor = bubbleWidthFactor;
    }

    public boolean isBubbleMirror() {
        return bubbleMirror;
    }

    public void setBubbleMirror(boolean bubbleMirror) {
        this.bubbleMirror = bubbleMirror;
    }

    @Override
    public TextSpec clone() {
        // Builds the copy through the constructor and assigns each field by hand instead of
        // calling super.clone, so a field added later must also be copied here or the clone keeps
        // its default. The String fields are shared, which is harmless because strings are
        // immutable.
        TextSpec clone = new TextSpec();
        clone.text = text;
        clone.hint = hint;
        clone.fontName = fontName;
        clone.fontModifierId = fontModifierId;
        clone.textColor = textColor;
        clone.strokeColor = strokeColor;
        clone.relativeStrokeWidth = relativeStrokeWidth;
        clone.frameResId = frameResId;
        clone.textAlign = textAlign;
        clone.padding = padding;
        clone.bubbleId = bubbleId;
        clone.bubbleColor = bubbleColor;
        clone.bubbleStrokeColor = bubbleStrokeColor;
        clone.bubbleWidthFactor = bubbleWidthFactor;
        clone.bubbleMirror = bubbleMirror;
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextSpec textSpec = (TextSpec) o;

        if (textColor != textSpec.textColor) return false;
        if (strokeColor != textSpec.strokeColor) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(textSpec.relativeStrokeWidth, relativeStrokeWidth) != 0) return false;
        if (frameResId != textSpec.frameResId) return false;
        if (textAlign != textSpec.textAlign) return false;
        if (padding != textSpec.padding) return false;
        if (bubbleId != textSpec.bubbleId) return false;
        if (bubbleColor != textSpec.bubbleColor) return false;
        if (bubbleStrokeColor != textSpec.bubbleStrokeColor) return false;
        if (Float.compare(textSpec.bubbleWidthFactor, bubbleWidthFactor) != 0) return false;
        if (bubbleMirror != textSpec.bubbleMirror) return false;
        if (text != null ? !text.equals(textSpec.text) : textSpec.text != null) return false;
        if (hint != null ? !hint.equals(textSpec.hint) : textSpec.hint != null) return false;
        if (fontName != null ? !fontName.equals(textSpec.fontName) : textSpec.fontName != null)
            return false;
        // Each reference field is compared null-safely: two nulls match, and a null never matches
        // a non-null.
        return fontModifierId != null ? fontModifierId.equals(textSpec.fontModifierId) : textSpec.fontModifierId == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals checks, multiplying by 31 before adding each next
        // field's hash, with a null string counting as 0.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (hint != null ? hint.hashCode() : 0);
        result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
        result = 31 * result + (fontModifierId != null ? fontModifierId.hashCode() : 0);
        result = 31 * result + textColor;
        result = 31 * result + strokeColor;
        // The != +0.0f test is false for both 0.0f and -0.0f, so both hash to 0, while equals
        // still tells them apart; equal objects therefore still hash alike. Example: 0.5f adds
        // Float.floatToIntBits(0.5f), which is 0x3F000000.
        result = 31 * result + (relativeStrokeWidth != +0.0f ? Float.floatToIntBits(relativeStrokeWidth) : 0);
        result = 31 * result + frameResId;
        result = 31 * result + textAlign;
        result = 31 * result + padding;
        result = 31 * result + bubbleId;
        result = 31 * result + bubbleColor;
        result = 31 * result + bubbleStrokeColor;
        result = 31 * result + (bubbleWidthFactor != +0.0f ? Float.floatToIntBits(bubbleWidthFactor) : 0);
        result = 31 * result + (bubbleMirror ? 1 : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match createFromParcel read for read: the text, hint and font name
        // strings, then the color, size and alignment values, then the bubble fields, a byte for
        // bubbleMirror, and fontModifierId last.
        parcel.writeString(text);
        parcel.writeString(hint);
        parcel.writeString(fontName);
        parcel.writeInt(textColor);
        parcel.writeInt(strokeColor);
        parcel.writeFloat(relativeStrokeWidth);
        parcel.writeInt(frameResId);
        parcel.writeInt(textAlign);
        parcel.writeInt(padding);
        parcel.writeInt(bubbleId);
        parcel.writeInt(bubbleColor);
        parcel.writeInt(bubbleStrokeColor);
        parcel.writeFloat(bubbleWidthFactor);
        // A boolean is written as a byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        parcel.writeByte((byte) (bubbleMirror ?  1 : 0));
        parcel.writeString(fontModifierId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<TextSpec> CREATOR = new Creator<TextSpec>() {
        @Override
        public TextSpec[] newArray(int size) {
            return new TextSpec[size];
        }

        @Override
        public TextSpec createFromParcel(Parcel parcel) {
            // Starts from the constructor defaults and then overwrites every field in the order
            // writeToParcel wrote them; a single out-of-order read would shift every later value
            // into the wrong field.
            TextSpec textSpec = new TextSpec();
            textSpec.setText(parcel.readString());
            textSpec.setHint(parcel.readString());
            textSpec.setFontName(parcel.readString());
            textSpec.setTextColor(parcel.readInt());
            textSpec.setStrokeColor(parcel.readInt());
            textSpec.setRelativeStrokeWidth(parcel.readFloat());
            textSpec.setFrameResId(parcel.readInt());
            textSpec.setTextAlign(parcel.readInt());
            textSpec.setPadding(parcel.readInt());
            textSpec.setBubbleId(parcel.readInt());
            textSpec.setBubbleColor(parcel.readInt());
            textSpec.setBubbleStrokeColor(parcel.readInt());
            textSpec.setBubbleWidthFactor(parcel.readFloat());
            textSpec.setBubbleMirror(parcel.readByte() != 0);
            // Assigned directly instead of through setFontModifier, so the id comes back exactly
            // as written, a null included, without being replaced by REGULAR.
            textSpec.fontModifierId = parcel.readString();
            return textSpec;
        }
    };
}
