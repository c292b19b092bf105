package com.belravel.paymentform.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field of the payment form: each constructor calls initialize, where a field sets itself up;
 * getFormattedText gives the value as the form hands it on, isValid whether it may be.
 */
public abstract class PaymentFormEditText extends AppCompatEditText
{
    public PaymentFormEditText(Context context)
    {
        super(context);
        initialize();
    }

    public PaymentFormEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public PaymentFormEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize()
    {
        setSingleLine(true);
    }

    public abstract String getFormattedText();

    public abstract boolean isValid();
}
