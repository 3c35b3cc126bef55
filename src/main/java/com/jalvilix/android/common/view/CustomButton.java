/*
 * Sizes and colours the text of a TextView-based button from its dimensions and state, and wraps a
 * ToolTipHelper. The size comes from updateTextSize or onSizeChanged, both through applyTextSize,
 * which can also set horizontal padding from the size. Text padding as shares of the height is
 * applied on its own in applyTextPadding. Text colour and the pressed look both come from
 * virtualOn, pressedStateAware and the pressed flag, so each setter of these ends in setPressed or
 * updateTextColor.
 */
package com.jalvilix.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.Refreshable;
import unnamed.ToolTipHelper;

/**
 * Push button whose text size follows its height (or its width if a width factor is set) and
 * whose text colour follows its state: fill colour while pressed or virtually on, border colour
 * otherwise, shadow colour while disabled. A button that is not pressed-state aware clicks on a
 * tap but shows only its virtual on state.
 */
public class CustomButton
extends TextView
implements Refreshable {
    /**
     * Class-wide defaults copied into each new button by the constructor; changing them later
     * leaves built buttons as they are, except through applyDefaultStyle.
     */
    public static int defaultFillColor = -16777216;
    public static int defaultBorderColor = -16777216;
    public static int defaultShadowColor = -16777216;
    public static int defaultTypefaceStyle = 0;
    public static Typeface defaultTypeface = null;

    /**
     * A value of -1 means unset, as in CustomToggleButton.
     */
    public float customTextBoxFactor = -1.0f;
    public float customWidthTextBoxFactor = -1.0f;
    public boolean useDefaultPaddingX = false;
    /**
     * Share of the height given to the text box; the text size is height times this times 0.72.
     */
    public float heightFactor = 0.51f;
    public int maxLines;
    public boolean portrait;
    public int fillColor;
    public int borderColor;
    public int shadowColor;
    /**
     * When false, a touch still clicks, but the text colour and drawable state show only
     * virtualOn.
     */
    public boolean pressedStateAware = true;
    public boolean virtualOn = false;
    /**
     * The latest value given to setPressed, kept so setVirtualOn and setPressedStateAware can
     * reapply it.
     */
    public boolean touchPressed = false;
    // Text padding as shares of the height (horizontal, top, bottom); -1 means unset.
    public float textPaddingX = -1.0f;
    public float textPaddingTop = -1.0f;
    public float textPaddingBottom = -1.0f;
    /**
     * Stays null in edit mode.
     */
    public ToolTipHelper toolTipHelper;

    public CustomButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.buttonStyle);
    }

    public CustomButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // A typeface set through setDefaultTypeface before the button is built is applied; with
        // none, the theme's typeface stays.
        if (defaultTypeface != null) {
            this.setTypeface(defaultTypeface, defaultTypefaceStyle);
        }
        this.fillColor = defaultFillColor;
        this.borderColor = defaultBorderColor;
        this.shadowColor = defaultShadowColor;
        this.setGravity(17);
        this.setPadding(0, 0, 0, 0);
        this.setMaxLines(1);
        this.setClickable(true);
        // Runs after the colour fields are filled, so the starting colour matches the enabled
        // state.
        this.updateTextColor();
        if (!this.isInEditMode()) {
            this.toolTipHelper = new ToolTipHelper(context, this);
        }
    }

    public static void setDefaultTypeface(Typeface typeface, int style) {
        defaultTypeface = typeface;
        defaultTypefaceStyle = style;
    }

    /**
     * customTextBoxFactor wins, then customWidthTextBoxFactor, then the maxLines and portrait
     * presets (the same as CustomToggleButton).
     */
    public void updateTextSize() {
        if (this.customTextBoxFactor > 0.0f) {
            this.heightFactor = this.customTextBoxFactor;
        } else {
            if (this.customWidthTextBoxFactor > 0.0f) {
                // Width-based sizing ignores heightFactor and leaves it unchanged.
                this.applyTextSize((float)this.getWidth() * this.customWidthTextBoxFactor * 0.72f);
                return;
            }
            if (this.maxLines == 1) {
                this.heightFactor = this.portrait ? 0.258f : 0.51f;
            } else {
                this.heightFactor = this.portrait ? 0.258f : 0.3715232f;
            }
        }
        // Example: height 100, one line, landscape gives 100 × 0.51 × 0.72 = 36.72 as the text
        // size.
        this.applyTextSize((float)this.getHeight() * this.heightFactor * 0.72f);
    }

    public void applyTextSize(float size) {
        this.setTextSize(0, size);
        if (this.useDefaultPaddingX) {
            // Rounds to the nearest pixel: size 36.72 gives 23.87 + 0.5, truncated to 24 on left
            // and right; top and bottom padding are kept.
            int paddingX = (int)(0.5f + size * 0.65f);
            this.setPadding(paddingX, this.getPaddingTop(), paddingX, this.getPaddingBottom());
        }
    }

    public void updateTextColor() {
        if (!this.isEnabled()) {
            this.setTextColor(this.shadowColor);
        } else if (this.virtualOn || (this.pressedStateAware && this.isPressed())) {
            this.setTextColor(this.fillColor);
        } else {
            this.setTextColor(this.borderColor);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Padding is applied before the size, and each part runs only when its own dimension
        // changed.
        if (h != oldh) {
            this.applyTextPadding(h);
        }
        if (this.customWidthTextBoxFactor > 0.0f) {
            if (w != oldw) {
                this.applyTextSize((float)w * this.customWidthTextBoxFactor * 0.72f);
            }
        } else if (h != oldh) {
            this.applyTextSize((float)h * this.heightFactor * 0.72f);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        this.touchPressed = pressed;
        super.setPressed(pressed);
        // Rebuilds the drawable state so onCreateDrawableState can add or strip the pressed state
        // to match the flags just set.
        this.refreshDrawableState();
        this.updateTextColor();
    }

    /**
     * The pressed look: virtually on, or touch-pressed when pressed-state aware.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One slot more than asked is reserved so mergeDrawableStates has room to append the
        // pressed state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (this.virtualOn || (this.pressedStateAware && this.isPressed())) {
            // When already pressed the state holds it; otherwise it is added, so virtualOn looks
            // pressed without a touch.
            return this.isPressed() ? state : mergeDrawableStates(state, new int[] { android.R.attr.state_pressed });
        }
        // Off: the pressed state is removed by compacting the array in place and zeroing the tail,
        // so a touch does not show as pressed on a button that is not pressed-state aware.
        int n = 0;
        for (int s : state) if (s != android.R.attr.state_pressed) state[n++] = s;
        while (n < state.length) state[n++] = 0;
        return state;
    }

    /**
     * Shows the button as on (pressed look) without a touch, or off again.
     */
    public void setVirtualOn(boolean virtualOn) {
        this.virtualOn = virtualOn;
        this.setPressed(this.touchPressed);
    }

    public void setPressedStateAware(boolean pressedStateAware) {
        this.pressedStateAware = pressedStateAware;
        this.setPressed(this.touchPressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.updateTextColor();
    }

    /**
     * Text colours: fill while pressed or on, border when off, shadow when disabled.
     */
    public void setColors(int fillColor, int borderColor, int shadowColor) {
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.shadowColor = shadowColor;
        this.updateTextColor();
    }

    /**
     * setTextColors, applyTextColors and i all forward to setColors in pressed, normal, disabled
     * order.
     */
    public void setTextColors(int pressedColor, int normalColor, int disabledColor) {
        setColors(pressedColor, normalColor, disabledColor);
    }

    public void applyTextColors(int pressedColor, int normalColor, int disabledColor) {
        setColors(pressedColor, normalColor, disabledColor);
    }

    public void i(int pressedColor, int normalColor, int disabledColor) {
        setColors(pressedColor, normalColor, disabledColor);
    }

    /**
     * The same colours given in state order: normal, pressed, disabled.
     */
    public void setStateTextColors(int normalColor, int pressedColor, int disabledColor) {
        // Reorders the arguments so normal goes to the border colour and pressed to the fill
        // colour.
        setColors(pressedColor, normalColor, disabledColor);
    }

    /**
     * Back to the theme's default colours.
     */
    public void applyDefaultStyle() {
        setColors(defaultFillColor, defaultBorderColor, defaultShadowColor);
    }

    public void setCustomTextBoxFactor(float factor) {
        this.customTextBoxFactor = factor;
        this.updateTextSize();
    }

    public void setCustomWidthTextBoxFactor(float factor) {
        this.customWidthTextBoxFactor = factor;
        this.updateTextSize();
    }

    public void setUseDefaultPaddingX(boolean useDefaultPaddingX) {
        this.useDefaultPaddingX = useDefaultPaddingX;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (maxLines != this.maxLines) {
            this.maxLines = maxLines;
            // A box factor that is set fixes heightFactor, so the line count does not change the
            // size.
            if (this.customTextBoxFactor != -1.0f) return;
            this.updateTextSize();
        }
    }

    public void setPortrait(boolean portrait) {
        if (portrait != this.portrait) {
            this.portrait = portrait;
            if (this.customTextBoxFactor != -1.0f) return;
            this.updateTextSize();
        }
    }

    public void setTextPadding(float x, float top, float bottom) {
        this.textPaddingX = x;
        this.textPaddingTop = top;
        this.textPaddingBottom = bottom;
        // Uses the current height; before layout that is 0 and gives zero padding until
        // onSizeChanged applies it again.
        this.applyTextPadding(this.getHeight());
    }

    public void applyTextPadding(int h) {
        // A negative horizontal share means the text padding is unset and the padding stays as it
        // is.
        if (this.textPaddingX < 0.0f) return;
        // Each share is rounded to the nearest pixel: height 60 and share 0.1 give 6.
        int x = (int)(0.5f + h * this.textPaddingX);
        this.setPadding(x, (int)(0.5f + h * this.textPaddingTop), x, (int)(0.5f + h * this.textPaddingBottom));
    }

    public void attachListener(View.OnClickListener listener, Object tag) {
        this.setTag(tag);
        this.setOnClickListener(listener);
    }

    public void attachButtonToolTip(ViewGroup viewGroup, Typeface typeface) {
        // The tooltip methods use toolTipHelper, which exists only outside edit mode.
        this.toolTipHelper.attach(viewGroup, typeface, 0);
    }

    public void initToolTip(ViewGroup viewGroup, Typeface typeface) {
        this.toolTipHelper.attach(viewGroup, typeface, 0);
    }

    public void setupToolTip(ViewGroup viewGroup, Typeface typeface) {
        this.toolTipHelper.attach(viewGroup, typeface, 0);
    }

    public void applyScaledTypeface(ViewGroup viewGroup, float scale, Typeface typeface, int style) {
        this.toolTipHelper.show(viewGroup, scale, typeface, style);
    }

    public void configure(ViewGroup viewGroup, float scale, Typeface typeface, int style) {
        this.applyScaledTypeface(viewGroup, scale, typeface, style);
    }

    public void setToolTipText(String text) {
        this.toolTipHelper.setText(text);
    }

    public void showHint(String text) {
        this.setToolTipText(text);
    }

    @Override
    public void refresh() {
        this.toolTipHelper.refresh();
    }
}
