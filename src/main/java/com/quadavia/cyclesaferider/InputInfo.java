/*
 * Lets the rider enter and keep personal safety details (name, age, blood type, allergies, home
 * address) plus a speed unit choice, all stored as strings in the private "userdatacycle"
 * preferences file. onCreate fills the fields and unit radio buttons from that file. Its save
 * button writes every field back along with unitsValue() and closes the screen. The back key
 * instead opens a modal dialog that either saves the same keys or leaves without writing. The load
 * code, the save button and the dialog save all use the same key names, so renaming a key means
 * changing it in all three.
 */
package com.quadavia.cyclesaferider;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

//activity to input user info for safety
public class InputInfo extends ActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_info);

        // full name
        final EditText fullName;
        fullName = (EditText) findViewById(R.id.textFirstName);
        // age
        final EditText age;
        age = (EditText) findViewById(R.id.textAge);
        // blood type
        final EditText bloodType;
        bloodType = (EditText) findViewById(R.id.textBloodType);
        // known allergies
        final EditText allergies;
        allergies = (EditText) findViewById(R.id.textAllergy);
        // home address
        final EditText address;
        address = (EditText) findViewById(R.id.textAddress);

        //Load previously saved info

        SharedPreferences prevData = getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);

        // Missing keys fall back to empty strings, so a first launch shows blank fields.
        fullName.setText(prevData.getString("fullName", ""));
        age.setText(prevData.getString("age", ""));
        bloodType.setText(prevData.getString("bloodType", ""));
        allergies.setText(prevData.getString("allergies", ""));
        address.setText(prevData.getString("address", ""));

        String prevUnits;

        // The "MPH" default puts a rider with nothing saved on miles per hour; any stored value
        // other than "MPH" selects the KPH button.
        prevUnits = prevData.getString("units", "MPH");

        if(prevUnits.equals("MPH")){
            RadioButton mphButton = (RadioButton) findViewById(R.id.mph);
            RadioButton kphButton = (RadioButton) findViewById(R.id.kph);
            // Both buttons are set explicitly so the shown selection matches the stored unit
            // whatever the layout marks as checked by default.
            kphButton.setChecked(false);
            mphButton.setChecked(true);
        }
        else{
            RadioButton mphButton = (RadioButton) findViewById(R.id.mph);
            RadioButton kphButton = (RadioButton) findViewById(R.id.kph);
            mphButton.setChecked(false);
            kphButton.setChecked(true);
        }


        Button saveButton = (Button) findViewById(R.id.buttonSave);

        // The listener reads the final EditText locals captured from onCreate, so it saves
        // whatever text the fields hold at click time.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putString("fullName", fullName.getText().toString());
                editor.putString("age", age.getText().toString());
                editor.putString("bloodType", bloodType.getText().toString());
                editor.putString("allergies", allergies.getText().toString());
                editor.putString("address", address.getText().toString());
                editor.putString("units", unitsValue());

                // commit writes synchronously, so the values are stored before finish closes the
                // activity.
                editor.commit();

                finish();
            }
        });


    }

    //overriding phone actual back button to ask user if they want to save changes
    @Override
    public void onBackPressed() {

        final Dialog saveDialog = new Dialog(this);

        saveDialog.setContentView(R.layout.savedialog);
        // Since super.onBackPressed is never called, the activity only closes through one of the
        // dialog's two buttons; blocking cancel and outside touches keeps the user from dismissing
        // the dialog without choosing.
        saveDialog.setCancelable(false);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.show();

        Button saveButton, dontSaveButton;

        saveButton = (Button) saveDialog.findViewById(R.id.saveChangesButton);
        dontSaveButton = (Button) saveDialog.findViewById(R.id.dontSaveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // full name
                final EditText fullName2;
                // The fields are looked up again because the onCreate locals are out of scope
                // here; findViewById on the activity, not on the dialog, is what reaches the form
                // views.
                fullName2 = (EditText) findViewById(R.id.textFirstName);
                // age
                final EditText age2;
                age2 = (EditText) findViewById(R.id.textAge);
                // blood type
                final EditText bloodType2;
                bloodType2 = (EditText) findViewById(R.id.textBloodType);
                // known allergies
                final EditText allergies2;
                allergies2 = (EditText) findViewById(R.id.textAllergy);
                // home address
                final EditText address2;
                address2 = (EditText) findViewById(R.id.textAddress);

                //save data
                SharedPreferences sharedPref2 = getSharedPreferences("userdatacycle", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedPref2.edit();

                editor2.putString("fullName", fullName2.getText().toString());
                editor2.putString("age", age2.getText().toString());
                editor2.putString("bloodType", bloodType2.getText().toString());
                editor2.putString("allergies", allergies2.getText().toString());
                editor2.putString("address", address2.getText().toString());
                editor2.putString("units", unitsValue());

                editor2.commit();
                // The dialog is dismissed before finish so it is not left showing over the closing
                // activity.
                saveDialog.dismiss();
                finish();

            }
        });

        dontSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without saving discards the edits, and the preferences keep whatever was
                // last committed.
                saveDialog.dismiss();
                finish();

            }
        });

    }

    private String unitsValue(){
        RadioGroup rg;
        rg = (RadioGroup) findViewById(R.id.unitGroup);

        // The checked button's id is used to fetch that button so its label can be read.
        int selectedId = rg.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) findViewById(selectedId);

        // Only a label equal to "KPH" yields "KPH"; any other label, such as "MPH", yields "MPH",
        // the value onCreate checks for when restoring the radio buttons.
        if(radioButton.getText().equals("KPH"))
            return "KPH";
        else
            return "MPH";
    }
}
