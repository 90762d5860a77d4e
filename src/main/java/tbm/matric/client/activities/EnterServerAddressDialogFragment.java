package tbm.matric.client.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import tbm.matric.client.R;

public class EnterServerAddressDialogFragment extends AppCompatDialogFragment {
    //interface to respond to positive click on dialog
    public interface ServerAddressDialogListener{
        void onDialogPositiveClick(String address);
    }

    /**
     * Set in onAttach. The host Activity must implement the interface, or attaching throws
     * ClassCastException.
     */
    ServerAddressDialogListener mListener;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Instantiate the ServerAddressDialogListener so we can send events to the host
            mListener = (ServerAddressDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement ServerAddressDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The parent is null because the AlertDialog supplies its own container for the view.
        View dlgView = inflater.inflate(R.layout.enter_server_address_dialog, null);

        //move the cursor to the end of the default text
        EditText addressText = dlgView.findViewById(R.id.txtServerAddress);
        addressText.setSelection(addressText.getText().toString().length());

        builder.setView(dlgView);
        builder.setTitle(R.string.manual_connect_title);
        // The text is read from the dialog at click time, so the host receives what the user
        // typed, which may be empty.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //pass the address back to the caller to connect to the server
                mListener.onDialogPositiveClick(((EditText)getDialog().findViewById(R.id.txtServerAddress)).getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling does not call the listener, so the host gets no address.
                getDialog().cancel();
            }
        });

        return builder.create();
    }
}
