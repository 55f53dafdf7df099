/*
 * Builds a quick-settings dialog with three buttons, each bound to a dialer code stored in
 * preferences under dialer_option1 to dialer_option3. Each stored code is looked up in the
 * dialer_codes resource array, and that same index picks the button's label from dialer_code_desc
 * and its drawable name from dialer_code_icon, so the three arrays must stay aligned by position.
 * Tapping a button broadcasts a CALL_DIALER intent to DialerReceiver carrying that code, then
 * dismisses the dialog, while the close control only dismisses it.
 */
package com.dorsator.fispy.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.R;
import com.dorsator.fispy.receivers.DialerReceiver;

import java.util.Arrays;
import java.util.List;

/**
 * Creates new QS dialog.
 * <li>Fetches the dialer options from the preferences.</li>
 */
public class QSDialog extends DialogFragment {

    //-- Objects.
    private Context _context;

    /**
     * Quick settings builder.
     */
    public static class Builder {

        /**
         * _context is set through create; a dialog that the system recreates takes its activity
         * instead.
         */
        private Context _context;

        /**
         * Holds the context until create hands it to the new fragment.
         */
        public Builder(Context context) {
            _context = context;
        }

        /**
         * The private setter returns the same fragment, so creation and context assignment chain
         * into one expression.
         */
        public QSDialog create() {
            return new QSDialog().setContext(_context);
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context from the Builder, the hosting activity supplies one before anything is
        // inflated or resolved.
        if (_context == null) {
            _context = getActivity();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        View v = View.inflate(_context, R.layout.dialog_quicksettings, null);

        // Use the quick settings layout as the dialog content
        builder.setView(v);

        // Built before the listeners are attached so each click handler can capture it and dismiss
        // it.
        final AlertDialog alertDialog = builder.create();

        // Entry i of dialer_codes pairs with entry i of the description and icon arrays.
        List<String> dialer_codes = Arrays.asList(_context.getResources().getStringArray(R.array.dialer_codes));
        List<String> dialer_code_desc = Arrays.asList(_context.getResources().getStringArray(R.array.dialer_code_desc));
        List<String> dialer_code_icon = Arrays.asList(_context.getResources().getStringArray(R.array.dialer_code_icon));

        // Button #1
        String dialer_option1 = FiSpy.getInstance().getStringPreference("dialer_option1");

        //Add to QSB layout
        String btn1_text = dialer_code_desc.get(dialer_codes.indexOf(dialer_option1));
        // If the stored option is not in dialer_codes, indexOf returns -1 and get throws; for
        // example a code at position 2 selects the third description and third icon name.
        String btn1_image = dialer_code_icon.get(dialer_codes.indexOf(dialer_option1));

        Button qsbtn1 = (Button) v.findViewById(R.id.qs_button_1);
        qsbtn1.setText(btn1_text);

        // The icon name is resolved at run time; getIdentifier returns 0 when no drawable of that
        // name exists in this package, and the result is placed on the button's left edge.
        Drawable myDrawable = ContextCompat.getDrawable(_context, _context.getResources().getIdentifier(btn1_image, "drawable", _context.getPackageName()));
        qsbtn1.setCompoundDrawablesWithIntrinsicBounds(myDrawable, null, null, null);

        // Button listener #1
        v.findViewById(R.id.qs_button_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Explicit intent addressed to DialerReceiver; the receiver reads the code from
                // the "dial" extra.
                Intent intent = new Intent(_context, DialerReceiver.class);
                intent.setAction("com.dorsator.fispy.CALL_DIALER");
                // Uses the option read when the dialog was built, not the preference's value at
                // click time.
                intent.putExtra("dial", dialer_option1);
                _context.sendBroadcast(intent);

                // Dismiss dialog.
                alertDialog.dismiss();

            }
        });

        // Button #2
        String dialer_option2 = FiSpy.getInstance().getStringPreference("dialer_option2");

        // Same index lookup as the first button, applied to the second stored option.
        String btn2_text = dialer_code_desc.get(dialer_codes.indexOf(dialer_option2));
        String btn2_image = dialer_code_icon.get(dialer_codes.indexOf(dialer_option2));

        Button qsbtn2 = (Button) v.findViewById(R.id.qs_button_2);
        qsbtn2.setText(btn2_text);

        Drawable myDrawable2 = ContextCompat.getDrawable(_context, _context.getResources().getIdentifier(btn2_image, "drawable", _context.getPackageName()));
        qsbtn2.setCompoundDrawablesWithIntrinsicBounds(myDrawable2, null, null, null);

        // Button listener #2
        v.findViewById(R.id.qs_button_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(_context, DialerReceiver.class);
                intent.setAction("com.dorsator.fispy.CALL_DIALER");
                intent.putExtra("dial", dialer_option2);
                _context.sendBroadcast(intent);

                // Dismiss dialog.
                alertDialog.dismiss();

            }
        });

        // Button #3
        String dialer_option3 = FiSpy.getInstance().getStringPreference("dialer_option3");

        // Third option follows the same lookup, with the same failure if its code is absent.
        String btn3_text = dialer_code_desc.get(dialer_codes.indexOf(dialer_option3));
        String btn3_image = dialer_code_icon.get(dialer_codes.indexOf(dialer_option3));

        Button qsbtn3 = (Button) v.findViewById(R.id.qs_button_3);
        qsbtn3.setText(btn3_text);

        Drawable myDrawable3 = ContextCompat.getDrawable(_context, _context.getResources().getIdentifier(btn3_image, "drawable", _context.getPackageName()));
        qsbtn3.setCompoundDrawablesWithIntrinsicBounds(myDrawable3, null, null, null);

        // Button listener #3
        v.findViewById(R.id.qs_button_3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(_context, DialerReceiver.class);
                intent.setAction("com.dorsator.fispy.CALL_DIALER");
                intent.putExtra("dial", dialer_option3);
                _context.sendBroadcast(intent);

                // Dismiss dialog.
                alertDialog.dismiss();

            }
        });

        // Close dialog
        v.findViewById(R.id.qs_dialog_close).setOnClickListener(new View.OnClickListener() {
            // Closes without sending any broadcast.
            public void onClick(View v) {

                // Dismiss dialog.
                alertDialog.dismiss();

            }
        });

        return alertDialog;

    }

    /**
     * Callbacks for the dialog's buttons.
     */
    public interface QSDialogListener {

        /**
         * One callback per quick-settings button, each passed the dialog fragment.
         */
        public void onDialogOneClick(DialogFragment dialog);
        public void onDialogTwoClick(DialogFragment dialog);
        public void onDialogThreeClick(DialogFragment dialog);

    }

    /**
     * Private, so outside code supplies a context only through Builder; returning this lets create
     * chain the call.
     */
    private QSDialog setContext(Context context) {

        _context = context;
        return this;

    }

}
