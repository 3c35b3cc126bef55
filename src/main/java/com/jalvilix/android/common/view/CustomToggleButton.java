/*
 * A compound button whose text size follows its own height or width, and whose text and colour
 * follow its checked, enabled and pressed state. The constructor copies the class-wide typeface
 * and colour defaults into each instance, so later changes to the default colours reach an
 * existing button only through applyDefaultStyle. updateTextSize picks a height factor from the
 * custom factors, maxLines and portrait, and applyTextSize then sets the size and optional side
 * padding; onSizeChanged repeats this when the driving dimension changes. updateTextAndColor runs
 * from setChecked, setEnabled, setPressed and the text and colour setters, and nothing of the
 * superclass is drawn until setText stores non-empty text in labelText.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import unnamed.Refreshable;
import unnamed.ToolTipHelper;

public class CustomToggleButton
extends CompoundButton
implements Refreshable {
    /**
     * Buffer type used by every setText call on this class, whatever type the caller passes; it is
     * shared by all instances.
     */
    public static TextView.BufferType bufferType = TextView.BufferType.NORMAL;
    /**
     * Class-wide colour defaults, copied into checkedColor, uncheckedColor and disabledColor by
     * the constructor and by applyDefaultStyle.
     */
    public static int defaultCheckedColor = -16777216;
    public static int defaultDisabledColor = -16777216;
    public static int defaultTypefaceStyle = 0;
    public static int defaultUncheckedColor = -16777216;
    public static Typeface defaultTypeface = null;

    /**
     * A positive value replaces the computed heightFactor. The default -1 lets maxLines and
     * portrait choose it. setMaxLines and setPortrait skip resizing when this is anything but
     * exactly -1, so 0 blocks them even though updateTextSize treats 0 as unset.
     */
    public float customTextBoxFactor = -1.0f;
    /**
     * When positive and customTextBoxFactor is not, text size follows width instead: width *
     * factor * 0.72.
     */
    public float customWidthTextBoxFactor = -1.0f;
    /**
     * When true, the text is never swapped, and the colour follows the pressed state instead of
     * the checked state.
     */
    public boolean forceNormal = false;
    /**
     * When true, applyTextSize also sets left and right padding from the new text size.
     */
    public boolean useDefaultPaddingX = false;
    /**
     * Share of the view height given to the text box; the text size is height * heightFactor *
     * 0.72.
     */
    public float heightFactor = 0.51f;
    /**
     * Texts swapped in by state; null leaves the current text in place for that state.
     */
    public CharSequence checkedText;
    public CharSequence uncheckedText;
    /**
     * Copy of the last value passed to setMaxLines, used to choose the height factor.
     */
    public int maxLines;
    public int checkedColor;
    public int uncheckedColor;
    public int disabledColor;
    /**
     * The last non-empty text given to setText, or null; it gates drawing and size updates.
     */
    public CharSequence labelText;
    public boolean portrait;
    public ToolTipHelper toolTipHelper;

    public CustomToggleButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 16842827);
    }

    public CustomToggleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (defaultTypeface != null) {
            this.setTypeface(defaultTypeface, defaultTypefaceStyle);
        }
        this.checkedColor = defaultCheckedColor;
        this.uncheckedColor = defaultUncheckedColor;
        this.disabledColor = defaultDisabledColor;
        // Starts in the unchecked colour; the text is not swapped until a state change or text
        // setter runs updateTextAndColor.
        this.setTextColor(this.uncheckedColor);
        this.setGravity(17);
        this.setPadding(0, 0, 0, 0);
        // The maxLines field starts at 0, so this call records 1 and runs updateTextSize.
        this.setMaxLines(1);
        // In the layout editor toolTipHelper stays null.
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    /**
     * A positive customTextBoxFactor becomes heightFactor. Otherwise a positive
     * customWidthTextBoxFactor sizes the text from the width and returns early. Otherwise portrait
     * and maxLines choose heightFactor. Example: landscape, one line, height 100 gives 100 * 0.51
     * * 0.72 = 36.72.
     */
    private void updateTextSize() {
        if (this.customTextBoxFactor > 0.0f) {
            this.heightFactor = this.customTextBoxFactor;
        } else {
            if (this.customWidthTextBoxFactor > 0.0f) {
                this.applyTextSize((float)this.getWidth() * this.customWidthTextBoxFactor * 0.72f);
                return;
            }
            if (this.maxLines == 1) {
                this.heightFactor = this.portrait ? 0.258f : 0.51f;
            } else {
                // Portrait uses 0.258 whatever maxLines is; only landscape multi-line uses the
                // smaller factor.
                this.heightFactor = this.portrait ? 0.258f : 0.3715232f;
            }
        }
        this.applyTextSize((float)this.getHeight() * this.heightFactor * 0.72f);
    }

    /**
     * Only buttons constructed afterwards pick this up, since the constructor is the only place
     * the default typeface is applied.
     */
    public static void setDefaultTypeface(Typeface typeface, int style) {
        defaultTypeface = typeface;
        defaultTypefaceStyle = style;
    }

    /**
     * Disabled beats every other state. In forceNormal mode only the colour changes, taking the
     * checked colour while pressed. Otherwise the checked or unchecked text replaces the label, a
     * disabled button shows the unchecked text, and the colour follows isChecked.
     */
    private void updateTextAndColor() {
        if (this.forceNormal) {
            if (!this.isEnabled()) {
                this.setTextColor(this.disabledColor);
                return;
            }
            if (this.isPressed()) {
                this.setTextColor(this.checkedColor);
                return;
            }
            this.setTextColor(this.uncheckedColor);
            return;
        }
        if (!this.isEnabled()) {
            if (this.uncheckedText != null) {
                this.setText(this.uncheckedText);
            }
            this.setTextColor(this.disabledColor);
            return;
        }
        if (this.isChecked()) {
            if (this.checkedText != null) {
                this.setText(this.checkedText);
            }
            this.setTextColor(this.checkedColor);
            return;
        }
        if (this.uncheckedText != null) {
            this.setText(this.uncheckedText);
        }
        this.setTextColor(this.uncheckedColor);
    }

    /**
     * Example: size 20 with useDefaultPaddingX gives (int)(0.5 + 13) = 13 on each side, because
     * the added 0.5 rounds to the nearest whole number. Top and bottom padding are kept.
     */
    private void applyTextSize(float size) {
        this.setTextSize(0, size);
        if (this.useDefaultPaddingX) {
            int paddingX = (int)(0.5f + size * 0.65f);
            this.setPadding(paddingX, this.getPaddingTop(), paddingX, this.getPaddingBottom());
        }
    }

    /**
     * Forwards to the tool-tip helper, which is created only outside edit mode.
     */
    @Override
    public void refresh() {
        this.toolTipHelper.refresh();
    }

    public void refreshTextSize() {
        this.updateTextSize();
    }

    public void setToolTipText(String text) {
        this.toolTipHelper.setText(text);
    }

    public void hideToolTip() {
        this.toolTipHelper.hide();
    }

    /**
     * Always attaches with style 0.
     */
    public void attachToolTip(ViewGroup viewGroup, Typeface typeface) {
        this.toolTipHelper.attach(viewGroup, typeface, 0);
    }

    public void enableToolTip(ViewGroup viewGroup, Typeface typeface) {
        this.attachToolTip(viewGroup, typeface);
    }

    /**
     * Only sets the tool-tip text, the same as setToolTipText.
     */
    public void showToolTip(String text) {
        this.setToolTipText(text);
    }

    /**
     * Back to the theme's default colours.
     */
    public void applyDefaultStyle() {
        this.setTextColors(defaultCheckedColor, defaultUncheckedColor, defaultDisabledColor);
    }

    /**
     * Stores all three colours and reapplies them at once, so the change shows without a state
     * change.
     */
    public void setTextColors(int checkedColor, int uncheckedColor, int disabledColor) {
        this.checkedColor = checkedColor;
        this.uncheckedColor = uncheckedColor;
        this.disabledColor = disabledColor;
        this.updateTextAndColor();
    }

    public void setOnOffText(String onText, String offText) {
        this.setCheckedAndUncheckedText(onText, offText);
    }

    public void setToggleTextColors(int checkedColor, int uncheckedColor, int disabledColor) {
        this.setTextColors(checkedColor, uncheckedColor, disabledColor);
    }

    /**
     * A null for either state leaves the current text unchanged when that state is shown.
     */
    public void setCheckedAndUncheckedText(CharSequence checkedText, CharSequence uncheckedText) {
        this.checkedText = checkedText;
        this.uncheckedText = uncheckedText;
        this.updateTextAndColor();
    }

    /**
     * Without a label, the superclass drawing is skipped entirely.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (this.labelText != null) {
            super.onDraw(canvas);
        }
    }

    /**
     * Returning true lets drawing proceed; the superclass work runs only when there is a label.
     */
    @Override
    public boolean onPreDraw() {
        if (this.labelText != null) {
            return super.onPreDraw();
        }
        return true;
    }

    /**
     * Resizes only along the driving dimension: width when customWidthTextBoxFactor is positive,
     * otherwise height with the stored heightFactor, which is not recomputed here. Nothing happens
     * while there is no label; the first label set through setText runs updateTextSize instead.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.labelText != null) {
            if (this.customWidthTextBoxFactor > 0.0f) {
                if (w != oldw) {
                    this.applyTextSize((float)w * this.customWidthTextBoxFactor * 0.72f);
                }
            } else if (h != oldh) {
                this.applyTextSize((float)h * this.heightFactor * 0.72f);
            }
        }
    }

    /**
     * In forceNormal mode the checked state still changes, but text and colour are left as the
     * pressed and enabled states set them.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (!this.forceNormal) {
            this.updateTextAndColor();
        }
    }

    /**
     * Zero or negative falls back to the computed factor on the next update.
     */
    public void setCustomTextBoxFactor(float factor) {
        this.customTextBoxFactor = factor;
        this.updateTextSize();
    }

    public void setCustomWidthTextBoxFactor(float factor) {
        this.customWidthTextBoxFactor = factor;
        this.updateTextSize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.updateTextAndColor();
    }

    public void setForceNormalButton(boolean forceNormal) {
        this.forceNormal = forceNormal;
        this.updateTextAndColor();
    }

    /**
     * Resizes only when the count actually changes and customTextBoxFactor is still exactly -1.
     */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (maxLines != this.maxLines) {
            this.maxLines = maxLines;
            if (this.customTextBoxFactor != -1.0f) return;
            this.updateTextSize();
        }
    }

    /**
     * Same rule as setMaxLines: the size is recomputed only on a real change while
     * customTextBoxFactor is -1.
     */
    public void setPortrait(boolean portrait) {
        if (portrait != this.portrait) {
            this.portrait = portrait;
            if (this.customTextBoxFactor != -1.0f) return;
            this.updateTextSize();
        }
    }

    /**
     * Pressed state affects colour only in forceNormal mode.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (this.forceNormal) {
            this.updateTextAndColor();
        }
    }

    /**
     * The requested buffer type is ignored in favour of the class-wide bufferType.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null maps to -1, so null and empty text both fall into the length <= 0 case.
        int length = text != null ? text.length() : -1;
        super.setText(text, CustomToggleButton.bufferType);
        CharSequence previousLabel = this.labelText;
        // only non-empty text counts as a label; without one nothing is drawn
        CharSequence label = text;
        if (length <= 0) {
            label = null;
        }
        this.labelText = label;
        // Only the change from no label to a label resizes; replacing one label with another keeps
        // the current size.
        if (previousLabel == null && this.labelText != null) {
            this.updateTextSize();
        }
    }

    /**
     * Takes effect at the next applyTextSize; the current padding is not changed now.
     */
    public void setUseDefaultPaddingX(boolean useDefaultPaddingX) {
        this.useDefaultPaddingX = useDefaultPaddingX;
    }
}
