// Stand-in for pin-edittext-field's LinePinField: an EditText for a short numeric PIN, limited to its pin length.
package com.poovam.pinedittextfield;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class LinePinField extends AppCompatEditText {
    private static final int PIN_LENGTH = 4;

    public LinePinField(Context context) {
        super(context);
        init();
    }

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinePinField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Always four digits, whatever the layout attributes say; the library reads its field
        // count from them.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(PIN_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine(true);
    }
}
