/*
 * A card number input field that groups digits with spaces as the user types, stops new input at
 * the detected card type's digit limit, and checks whether the entry is valid. The card type comes
 * from the leading digits, and it picks the grouping template and the minimum and maximum digit
 * counts. The input filter and text watcher set up in initialize both strip whitespace first, so
 * all type and length logic works on bare digits. getFormattedText returns those bare digits, and
 * isValid combines a digit-only check, a length range check and the Luhn checksum.
 */
package com.belravel.paymentform.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class CardNumberEditText extends PaymentFormEditText
{
    public CardNumberEditText(Context context)
    {
        super(context);
    }

    public CardNumberEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CardNumberEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        // A number keyboard; the raw type keeps the text key listener, which takes the spaces
        // that the reformatting below puts in.
        setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Rejects further input once the digit count reaches the card type's maximum
        InputFilter lengthFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                String currentVal = getText().toString();
                // Counts the digits already in the field, not the incoming text. For example, a
                // MasterCard entry at 16 digits rejects anything more, while one at 15 still
                // accepts a single keystroke.
                String value = getFormattedValue(currentVal);

                CardType type = fromCardNumber(value);
                int maxDigits = getMaxDigits(type);

                // Returning null keeps the incoming text as typed, and returning an empty string
                // drops it. Deletions still go through because their replacement text is already
                // empty.
                if (value.length() < maxDigits)
                {
                    return null;
                }
                else
                {
                    return "";
                }
            }
        };

        setFilters(new InputFilter[] { lengthFilter });

        TextWatcher watcher = new TextWatcher()
        {
            // Set just before the watcher rewrites the text itself, so the next afterTextChanged
            // call, caused by that rewrite, is passed over instead of reformatting again.
            private boolean mSkipNextChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mSkipNextChange)
                {
                    mSkipNextChange = false;
                }
                else if (!TextUtils.isEmpty(s))
                {
                    String newText = reformatCardNumber(s.toString());

                    // Rewrites only when the spacing actually differs, so text that is already
                    // formatted does not trigger a further change event.
                    if (!newText.equals(s.toString()))
                    {
                        mSkipNextChange = true;
                        s.clear();
                        s.append(newText);
                        // Clearing and appending loses the caret position, so it is put back at
                        // the end, where typing continues.
                        setSelection(s.length());
                    }
                }
            }

        };

        addTextChangedListener(watcher);
    }

    @Override
    public String getFormattedText()
    {
        if (TextUtils.isEmpty(getText()))
        {
            return "";
        }

        // Returns digits only, for example "4111 1111" gives "41111111".
        return getFormattedValue(getText().toString());
    }

    @Override
    public boolean isValid()
    {
        boolean success = false;

        Editable text = getText();

        if (text != null)
        {
            String value = getFormattedValue(getText().toString());
            CardType type = fromCardNumber(value);

            // The digit-only match must come first: the Luhn check parses each character as an
            // integer and would throw on anything else. For example, 4111 1111 1111 1111 is Visa,
            // its 16 digits fall within 13 to 19, and it passes Luhn.
            success = (value.matches("[0-9]+")
                    && value.length() >= getMinDigits(type)
                    && value.length() <= getMaxDigits(type)
                    && performLuhnCheck(value));
        }

        return success;
    }

    private String reformatCardNumber(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            return "";
        }

        String digits = getFormattedValue(text);

        CardType type = fromCardNumber(digits);
        StringBuilder newText = new StringBuilder();

        String template = getFormat(type);

        // Walks the template and the digits together. A template space is emitted without using up
        // a digit. When the template runs out, one space goes before the next digit, and the
        // remaining digits follow with no more spaces. For example, AMEX 378282246310005 gives
        // "3782 822463 10005", and 17 digits of an unknown type end as "XXXX XXXX XXXX XXXX X".
        int digitIndex = 0;
        int templateInd = 0;

        while (digitIndex < digits.length())
        {
            if (templateInd < template.length() && template.charAt(templateInd) == ' ')
            {
                newText.append(' ');
            }
            else
            {
                if (templateInd == template.length())
                {
                    newText.append(' ');
                }
                newText.append(digits.charAt(digitIndex));
                digitIndex++;
            }

            templateInd++;
        }

        return newText.toString();
    }

    private String getFormattedValue(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            return "";
        }

        return text.replaceAll("\\s+", "");
    }

    private boolean performLuhnCheck(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return false;
        }

        int sum = 0;

        boolean alt = false;
        // Starting from the rightmost digit, every second digit is doubled, and a result above 9
        // is reduced to its digit sum (7 doubled is 14, which becomes 5). The number passes when
        // the total is a multiple of 10.
        for (int i = value.length() - 1; i >= 0; i--)
        {
            int n = Integer.parseInt(value.substring(i, i + 1));
            if (alt)
            {
                n *= 2;
                if (n > 9)
                {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alt = !alt;
        }

        return (sum % 10 == 0);
    }

    private CardType fromCardNumber(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return CardType.Unknown;
        }

        // Prefixes are tested in order and the first match wins. Because numeric range checks need
        // the full prefix, "2221" is still Unknown, while "222100" and longer is MasterCard. The
        // type, and with it the grouping, can therefore change as more digits arrive.
        if (value.startsWith("4"))
        {
            return CardType.Visa;
        }
        else if (value.startsWith("34")
                || value.startsWith("37"))
        {
            return CardType.AMEX;
        }
        else if (value.startsWith("300") ||
                value.startsWith("301") ||
                value.startsWith("302") ||
                value.startsWith("303") ||
                value.startsWith("304") ||
                value.startsWith("305") ||
                value.startsWith("309") ||
                value.startsWith("36") ||
                value.startsWith("38") ||
                value.startsWith("39"))
        {
            return CardType.DinersClub;
        }
        else if (value.startsWith("1"))
        {
            return CardType.UATP;
        }
        else if (checkNumericRangePrefix(value, 51, 55) ||
                checkNumericRangePrefix(value, 222100, 272099))
        {
            return CardType.MasterCard;
        }
        else if (value.startsWith("6011") ||
                value.startsWith("65") ||
                checkNumericRangePrefix(value, 622126, 622925))
        {
            return CardType.Discover;
        }
        else
        {
            return CardType.Unknown;
        }
    }

    private boolean checkNumericRangePrefix(String value, long min, long max)
    {
        if (TextUtils.isEmpty(value))
        {
            return false;
        }

        // The prefix length is the longer of the two bounds' digit counts: 2 for 51 to 55, and 6
        // for 222100 to 272099. A shorter value cannot match.
        int maxLength = Math.max(String.valueOf(min).length(), String.valueOf(max).length());

        if (value.length() < maxLength)
        {
            return false;
        }

        String prefixStr = value.substring(0, maxLength);

        boolean inRange = true;

        try
        {
            long prefixValue = Long.parseLong(prefixStr);
            inRange = prefixValue >= min && prefixValue <= max;
        }
        catch (NumberFormatException e)
        {
            // A prefix that does not parse as a number counts as out of range instead of throwing.
            inRange = false;
        }

        return inRange;
    }

    /**
     * Enum containing common payment schemes.
     */
    enum CardType
    {
        Unknown,
        AMEX,
        DinersClub,
        UATP,
        MasterCard,
        Discover,
        Visa
    }

    /**
     * DinersClub, UATP and Unknown fall through to the 12-digit minimum.
     */
    private int getMinDigits(CardType type)
    {
        switch (type)
        {
            case AMEX:
                return 15;
            case MasterCard:
            case Discover:
                return 16;
            case Visa:
                return 13;
            default:
                return 12;
        }
    }

    /**
     * Unknown and Visa allow up to 19 digits. Together with getMinDigits, this gives Visa a range
     * of 13 to 19 digits.
     */
    private int getMaxDigits(CardType type)
    {
        switch (type)
        {
            case MasterCard:
            case Discover:
            case DinersClub:
                return 16;
            case AMEX:
            case UATP:
                return 15;
            default:
                return 19;
        }
    }

    /**
     * X marks a digit slot and a space marks a group break. Visa, MasterCard and Discover use the
     * four-by-four grouping of the default case.
     */
    private String getFormat(CardType type)
    {
        switch (type)
        {
            case AMEX:
            case DinersClub:
                return "XXXX XXXXXX XXXXX";
            case UATP:
                return "XXXX XXXXX XXXXXX";
            case Unknown:
            default:
                return "XXXX XXXX XXXX XXXX";
        }
    }
}
