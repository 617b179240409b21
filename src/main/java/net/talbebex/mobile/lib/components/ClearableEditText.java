package net.talbebex.mobile.lib.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import net.talbebex.mobile.lib.R;

/**
 * This class adds a clear Button (default icon) to the right side of an EditText.
 */
public class ClearableEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener,
    TextWatcher {

    /**
     * Default Constructor.
     *
     * @param  context
     */
    public ClearableEditText(final Context context) {

        super(context);
        initDrawable();
    }


    /**
     * Default Constructor.
     *
     * @param  context
     * @param  attrs
     */
    public ClearableEditText(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        initDrawable();
    }


    /**
     * Default Constructor.
     *
     * @param  context
     * @param  attrs
     * @param  defStyle
     */
    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
        initDrawable();
    }

    /** The external touch listener. */
    private View.OnTouchListener touchListener;

    /** The listener for the focus change. */
    private View.OnFocusChangeListener focusChangeListener;

    /** The right drawable. */
    private Drawable drawableRight;

    /** The clearTextDrawable button drawable. */
    private Drawable clearTextDrawable;


    /**
     * Initialize the ClearableEditText.
     */
    private void initDrawable() {

        // try to get the drawable set from attrs
        clearTextDrawable = this.getCompoundDrawables()[2];

        // when no drawable is set use the default: presence_offline
        if (clearTextDrawable == null) {
            // Falls back to a platform icon when no right drawable is given in XML.
            clearTextDrawable = getResources().getDrawable(android.R.drawable.presence_offline);
        }

        // set the bounds to the intrinsic height/width
        clearTextDrawable.setBounds(0, 0, clearTextDrawable.getIntrinsicWidth(),
            clearTextDrawable.getIntrinsicHeight());

        // set the default: not visible
        this.setClearDrawableVisible(false);

        // register the touch event
        super.setOnTouchListener(this);

        // register the focus change listener
        super.setOnFocusChangeListener(this);

        // register the text changed listener
        super.addTextChangedListener(this);
    }


    /**
     * Set the drawable visibility.
     *
     * @param  visible  true or false
     */
    protected void setClearDrawableVisible(final boolean visible) {

        // set the right drawable based on the given value
        drawableRight = visible ? clearTextDrawable : null;
        // Keeps the left, top and bottom drawables and replaces only the right one.
        this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawableRight,
            getCompoundDrawables()[3]);
    }


    /**
     * Check if a String is not empty.
     *
     * @param  value
     *
     * @return  true if the String is not empty
     */
    private boolean isNotEmpty(final String value) {

        // Throws on null; callers pass getText().toString(), which never returns null.
        return !value.isEmpty();
    }


    @Override
    public void setOnTouchListener(final View.OnTouchListener l) {

        // The view stays its own touch listener; an outside listener is stored and called from
        // onTouch.
        this.touchListener = l;
    }


    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {

        boolean consumed = true;

        if (this.hasFocus() && this.clearTextDrawable != null && this.getError() == null) {

            // Clear area starts at width minus right padding minus icon width; for width 300,
            // padding 10 and a 24px icon, x > 266 counts as a tap on it.
            int aligneRight = view.getWidth() - view.getPaddingRight() - clearTextDrawable.getIntrinsicWidth();
            boolean tapped = (motionEvent.getX() > aligneRight);

            // Clearing on ACTION_UP only; the earlier events of the same gesture are swallowed
            // too, so they do not move the cursor.
            if (tapped && motionEvent.getAction() == MotionEvent.ACTION_UP) {

                // clear the text and hide the Drawable
                this.setText("");

                return consumed;
            }

            // a touch on the clear area is not passed on to the external listener
            if (tapped) {
                return consumed;
            }
        }

        // Without an outside listener, false lets EditText handle the touch normally.
        consumed = (touchListener != null) ? touchListener.onTouch(view, motionEvent) : false;

        return consumed;
    }


    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener onFocusChangeListener) {

        // Stored and called from onFocusChange, which remains the registered listener.
        this.focusChangeListener = onFocusChangeListener;
    }


    @Override
    public void onFocusChange(final View view, final boolean focused) {

        // show the clear drawable only when focused, without error and with text
        if (this.hasFocus() && this.getError() == null) {
            this.setClearDrawableVisible(this.isNotEmpty(this.getText().toString()));
        } else if (this.getError() == null) {
            this.setClearDrawableVisible(false);
        }

        // propagate the call to the external focus change listener
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, focused);
        }
    }


    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        // nothing to do here
    }


    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        // Equal before and after counts are treated as no change in length and skipped.
        if (before != count) {

            if (this.getError() != null) {
                // Editing clears a shown error so the clear icon can appear again.
                this.setError(null);
            }

            if (this.hasFocus()) {
                this.setClearDrawableVisible(this.isNotEmpty(this.getText().toString()));
            }
        }
    }


    @Override
    public void afterTextChanged(final Editable s) {

        // nothing to do here
    }


    /**
     * Clears the icon first so the error icon gets the right slot.
     */
    @Override
    public void setError(final CharSequence errorText) {

        // first set the drawable to null,
        this.setClearDrawableVisible(false);

        // then call error with call through
        super.setError(errorText);
    }


    /**
     * Overrides error method to remove drawable if error occured.
     *
     * @param  errorText  {@link android.widget.TextView#setError(CharSequence, Drawable)}
     * @param  icon  {@link android.widget.TextView#setError(CharSequence, Drawable)}
     */
    @Override
    public void setError(final CharSequence errorText, final Drawable icon) {

        // first set the drawable to null,
        this.setClearDrawableVisible(false);

        // then call error with call through
        super.setError(errorText, icon);
    }


    /**
     * Shown through the error mechanism, so it is cleared on the next edit and blocks the clear
     * button meanwhile.
     */
    public void setWarning(final CharSequence warningText) {

        // get default warning icon and mutate it to change color
        Drawable icon = getResources().getDrawable(android.R.drawable.stat_sys_warning).mutate();
        // mutate() keeps the tint from changing the shared platform drawable in other views.
        icon.setColorFilter(getResources().getColor(R.color.warning), PorterDuff.Mode.MULTIPLY);

        // set bounds
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        // set error
        setError(warningText, icon);
    }
}
