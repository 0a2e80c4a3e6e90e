/*
 * Collects gender, age, weight, height and activity level from spinners, in imperial or metric
 * units, and on Calculate shows a dialog with BMI, daily calories, water intake and a sleep range.
 * Each selection is held as the spinner's item text in a String field and written back through
 * Utilities under a "String_Calculator…" key, so the screen reopens with the last choices.
 * onCreate must capture the views before registerEvents and loadData use them, and must read the
 * stored strings before loadData selects them in the spinners. The calculate methods parse those
 * same strings, so every value they read is a digit string produced by initializeArray.
 */
package com.alremex.exercise365;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

public class CalculatorActivity extends AppCompatActivity {

	public static final String TAG = CalculatorActivity.class.getSimpleName();

	/**
	 * Set to this activity in onCreate and used for preference access, adapters, alerts and the
	 * result dialog.
	 */
	private Context context;

	private TextView textViewWeight;
	private TextView textViewHeightLeft;
	private TextView textViewHeightRight;

	private Spinner spinner_Gender;
	private Spinner spinner_Age;
	private Spinner spinner_Weight;
	private Spinner spinner_HeightLeft;
	private Spinner spinner_HeightRight;
	private Spinner spinner_Activity;

	private Button buttonSystem;
	private Button buttonCalculate;

	/**
	 * Current selections as spinner item text. HeightLeft is whole feet or meters and HeightRight
	 * is inches or centimeters, depending on CalculatorSystem ("Imperial" or anything else,
	 * treated as metric).
	 */
	private String CalculatorSystem;
	private String CalculatorGender;
	private String CalculatorAge;
	private String CalculatorWeight;
	private String CalculatorHeightLeft;
	private String CalculatorHeightRight;
	private String CalculatorActivityLevel;

	//AdView
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calculator);

		setTitle("Calculator");

		context = this;

		// Must come before registerEvents and loadData, because both dereference the view fields
		// assigned here.
		captureElements();

		registerEvents();

		//Get User Preferences
		CalculatorSystem = Utilities.getUserPreference_String(context, "String_CalculatorSystem", "Imperial");
		CalculatorGender = Utilities.getUserPreference_String(context, "String_CalculatorGender", "Female");
		// The "0" defaults match the first entry of each numeric spinner, and the Calculate
		// handler treats "0" as not yet chosen.
		CalculatorAge = Utilities.getUserPreference_String(context, "String_CalculatorAge", "0");
		CalculatorWeight = Utilities.getUserPreference_String(context, "String_CalculatorWeight", "0");
		CalculatorHeightLeft = Utilities.getUserPreference_String(context, "String_CalculatorHeightLeft", "0");
		CalculatorHeightRight = Utilities.getUserPreference_String(context, "String_CalculatorHeightRight", "0");
		CalculatorActivityLevel = Utilities.getUserPreference_String(context, "String_CalculatorActivity", "Moderately Active");

		//Display Data
		loadData();

		//AdMob
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();

		// The banner is built in code and appended to the layout_calculator_adview container
		// instead of being declared in the layout.
		adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(Utilities.adUnitID_Banner);
		adView.loadAd(adRequest);

		LinearLayout layoutCalculatorAdView = (LinearLayout) findViewById(R.id.layout_calculator_adview);
		layoutCalculatorAdView.addView(adView);

	}//end of onCreate

	@Override
	public void onPause() {
		// Pauses the banner before the activity pauses and resumes it only after super.onResume,
		// so it does no work while the screen is not in front.
		if(adView!=null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView!=null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the banner before the activity itself is torn down.
		if(adView!=null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void captureElements() {

		textViewWeight = (TextView) findViewById(R.id.textview_calculator_weight);
		textViewHeightLeft = (TextView) findViewById(R.id.textview_calculator_height_left);
		textViewHeightRight = (TextView) findViewById(R.id.textview_calculator_height_right);

		spinner_Gender = (Spinner) findViewById(R.id.spinner_calculator_gender);
		spinner_Age = (Spinner) findViewById(R.id.spinner_calculator_age);
		spinner_Weight = (Spinner) findViewById(R.id.spinner_calculator_weight);
		spinner_HeightLeft = (Spinner) findViewById(R.id.spinner_calculator_height_left);
		spinner_HeightRight = (Spinner) findViewById(R.id.spinner_calculator_height_right);
		spinner_Activity = (Spinner) findViewById(R.id.spinner_calculator_activity);

		buttonSystem = (Button) findViewById(R.id.button_calculator_system);
		buttonCalculate = (Button) findViewById(R.id.button_calculator_calculate);

	}

	private void registerEvents() {

		//Button > System
		buttonSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//Update User Preferences
				CalculatorSystem = CalculatorSystem.equals("Imperial") ? "Metric" : "Imperial";
				// The system toggle keeps gender, age and activity but resets weight and both
				// heights to "0", because the same digit string means another unit after the
				// switch; a saved "150" pounds would otherwise be shown as 150 kilograms. loadData
				// then rebuilds the spinners with the new ranges and labels.
				Utilities.setUserPreference_String(context, "String_CalculatorSystem", CalculatorSystem);
				CalculatorWeight = "0";
				Utilities.setUserPreference_String(context, "String_CalculatorWeight", CalculatorWeight);
				CalculatorHeightLeft = "0";
				Utilities.setUserPreference_String(context, "String_CalculatorHeightLeft", CalculatorHeightLeft);
				CalculatorHeightRight = "0";
				Utilities.setUserPreference_String(context, "String_CalculatorHeightRight", CalculatorHeightRight);

				//Display Data
				loadData();

			}
		});

		//Button > Calculate
		buttonCalculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Inputs are checked as strings in order age, weight, height, and only the first
				// failing one is reported. Height fails only when both parts are "0", so 6 feet 0
				// inches or 0 meters 80 centimeters is accepted.
				if(CalculatorAge.equals("0")) { Utilities.alert(context, "Age must be greater than 0."); }
				else if(CalculatorWeight.equals("0")) { Utilities.alert(context, "Weight must be greater than 0."); }
				else if(CalculatorHeightLeft.equals("0") && CalculatorHeightRight.equals("0")) { Utilities.alert(context, "Height must be greater than 0."); }
				else {

					//Dialog
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_calculator_result);
					// Touching outside does not close the dialog; the Close text view below is the
					// only dismiss handler set here.
					dialog.setCanceledOnTouchOutside(false);

					//Result #1
					TextView textViewResult1a = (TextView) dialog.findViewById(R.id.textview_calculator_result_1a);
					TextView textViewResult1b = (TextView) dialog.findViewById(R.id.textview_calculator_result_1b);
					// Each calculate method fills the text views it is given from the current
					// field values; none of them reads the spinners directly.
					calculateBMI(textViewResult1a, textViewResult1b);

					//Result #2
					TextView textViewResult2a = (TextView) dialog.findViewById(R.id.textview_calculator_result_2a);
					TextView textViewResult2b = (TextView) dialog.findViewById(R.id.textview_calculator_result_2b);
					calculateBMR(textViewResult2a, textViewResult2b);

					//Result #3
					TextView textViewResult3a = (TextView) dialog.findViewById(R.id.textview_calculator_result_3a);
					calculateWater(textViewResult3a);

					//Result #4
					TextView textViewResult4a = (TextView) dialog.findViewById(R.id.textview_calculator_result_4a);
					calculateSleepHours(textViewResult4a);

					//Close
					TextView textViewClose = (TextView) dialog.findViewById(R.id.textview_calculator_close);
					textViewClose.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); }});

					//Show Dialog
					dialog.show();

				}

			}
		});

	}

	/**
	 * Rebuilds all six adapters from scratch on each call, which is what lets the system toggle
	 * change the list ranges. Each spinner is selected with adapter.getPosition of the stored
	 * string, and its listener copies the chosen item text into the matching field and saves it.
	 */
	private void loadData() {

		//Labels
		textViewWeight.setText("Weight (" + (CalculatorSystem.equals("Imperial") ? "Pounds" : "Kilograms") + ")");
		textViewHeightLeft.setText(CalculatorSystem.equals("Imperial") ? "Height (Feet)" : "Height (Meters)");
		textViewHeightRight.setText(CalculatorSystem.equals("Imperial") ? "Height (Inches)" : "Height (Centimeters)");
		buttonSystem.setText(CalculatorSystem.equals("Imperial") ? "Metric" : "Imperial");

		//Gender
		ArrayList<String> myList_Gender = new ArrayList<String>(Arrays.asList("Female", "Male"));
		ArrayAdapter<String> arrayAdapter_Gender = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Gender);
		spinner_Gender.setAdapter(arrayAdapter_Gender);
		spinner_Gender.setSelection(arrayAdapter_Gender.getPosition(CalculatorGender));
		spinner_Gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorGender = (String) spinner_Gender.getSelectedItem();
				Utilities.setUserPreference_String(context, "String_CalculatorGender", CalculatorGender);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		//Age
		ArrayList<String> myList_Age = initializeArray(125);
		// Ages "0" to "125", 126 entries, so a value's position equals its number;
		// getPosition("30") is 30.
		ArrayAdapter<String> arrayAdapter_Age = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Age);
		spinner_Age.setAdapter(arrayAdapter_Age);
		spinner_Age.setSelection(arrayAdapter_Age.getPosition(CalculatorAge));
		spinner_Age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorAge = (String) spinner_Age.getSelectedItem();
				Utilities.setUserPreference_String(context, "String_CalculatorAge", CalculatorAge);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		//Weight
		ArrayList<String> myList_Weight = initializeArray(CalculatorSystem.equals("Imperial") ? 500 : 300);
		// Weight runs 0 to 500 pounds or 0 to 300 kilograms.
		ArrayAdapter<String> arrayAdapter_Weight = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Weight);
		spinner_Weight.setAdapter(arrayAdapter_Weight);
		spinner_Weight.setSelection(arrayAdapter_Weight.getPosition(CalculatorWeight));
		spinner_Weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorWeight = (String) spinner_Weight.getSelectedItem();
				Utilities.setUserPreference_String(context, "String_CalculatorWeight", CalculatorWeight);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		//HeightLeft
		ArrayList<String>  myList_HeightLeft = initializeArray(CalculatorSystem.equals("Imperial") ? 10 : 2);
		// The left height part runs 0 to 10 feet or 0 to 2 meters, and the right part 0 to 11
		// inches or 0 to 99 centimeters, so the right part stays below one unit of the left.
		ArrayAdapter<String>  arrayAdapter_HeightLeft = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_HeightLeft);
		spinner_HeightLeft.setAdapter(arrayAdapter_HeightLeft);
		spinner_HeightLeft.setSelection(arrayAdapter_HeightLeft.getPosition(CalculatorHeightLeft));
		spinner_HeightLeft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorHeightLeft = (String) spinner_HeightLeft.getSelectedItem();
				Utilities.setUserPreference_String(context, "String_CalculatorHeightLeft", CalculatorHeightLeft);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		//HeightRight
		ArrayList<String>  myList_HeightRight = initializeArray(CalculatorSystem.equals("Imperial") ? 11 : 99);
		ArrayAdapter<String>  arrayAdapter_HeightRight = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_HeightRight);
		spinner_HeightRight.setAdapter(arrayAdapter_HeightRight);
		spinner_HeightRight.setSelection(arrayAdapter_HeightRight.getPosition(CalculatorHeightRight));
		spinner_HeightRight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorHeightRight = (String) spinner_HeightRight.getSelectedItem();
				Utilities.setUserPreference_String(context, "String_CalculatorHeightRight", CalculatorHeightRight);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		//Activity
		ArrayList<String>  myList_Activity = new ArrayList<String>(Arrays.asList("Sedentary Lifestyle", "Slightly Active", "Moderately Active", "Active Lifestyle", "Very Active Lifestyle"));
		// These labels must match the switch cases in calculateBMR exactly; any label that matches
		// no case gets the 1.9 multiplier.
		ArrayAdapter<String>  arrayAdapter_Activity = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, myList_Activity);
		spinner_Activity.setAdapter(arrayAdapter_Activity);
		spinner_Activity.setSelection(arrayAdapter_Activity.getPosition(CalculatorActivityLevel));
		spinner_Activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				CalculatorActivityLevel = (String) spinner_Activity.getSelectedItem();
				Utilities.setUserPreference_String(context, "String_CalculatorActivity", CalculatorActivityLevel);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

	}

	/**
	 * Builds the digit strings "0" through max inclusive, so max + 1 entries; max 2 gives "0",
	 * "1", "2".
	 */
	private ArrayList<String> initializeArray(int max) {

		ArrayList<String> array = new ArrayList<String>();
		for(int i=0;i<=max;i++) { array.add(String.valueOf(i)); }
		return array;

	}

	private void calculateBMI(TextView textViewResult1a, TextView textViewResult1b) {

		//Input Variables
		double weight = Double.parseDouble(CalculatorWeight);
		double heightLeft = Double.parseDouble(CalculatorHeightLeft);
		double heightRight = Double.parseDouble(CalculatorHeightRight);

		//Result Variables
		String result = "";
		double BMI;
		double weightLower;
		double weightUpper;

		//Calculate
		if(CalculatorSystem.equals("Imperial")) {

			double weightPounds = weight;
			double heightInches = (12 * heightLeft) + heightRight;

			// Imperial BMI is 703 × pounds ÷ inches². For 5 ft 10 in (70 in) and 160 lb: 703 × 160
			// ÷ 4900 ≈ 22.95, shown as 23.0, normal weight.
			BMI = 703 * weightPounds / (heightInches * heightInches);

			// The healthy range inverts the BMI formula at 18.5 and 24.9; for 70 inches it gives
			// about 128.95 to 173.56, shown as 129 to 174 pounds.
			weightLower = 18.5 * (heightInches * heightInches) / 703;
			weightUpper = 24.9 * (heightInches * heightInches) / 703;

		} else {

			double weightKilograms = weight;
			// Meters and centimeters combine into decimal meters; 1 m and 75 cm gives 1.75, so 70
			// kg gives a BMI of about 22.9.
			double heightMeters = heightLeft + (heightRight / 100);

			BMI = weightKilograms / (heightMeters * heightMeters);

			weightLower = 18.5 * (heightMeters * heightMeters);
			weightUpper = 24.9 * (heightMeters * heightMeters);

		}

		//Result #1a
		if(BMI < 18.5)
			result += "You are underweight";
		else if(BMI >= 18.5 && BMI < 25)
			result += "You are normal weight";
		else if(BMI >= 25.0 && BMI < 30)
			result += "You are overweight";
		else
			result += "You are obese";
		// The category above uses the bounds 18.5, 25 and 30, each lower bound inclusive.
		// String.format uses the default locale, so the decimal separator follows the device.
		result += " (BMI = " + String.format("%.1f", BMI) + ").";
		textViewResult1a.setText(result);

		//Result #1b
		result = "";
		// The range is reported in the unit of the current system.
		result += "Your healthy weight range is ";
		result += String.format("%.0f", weightLower);
		result += " to ";
		result += String.format("%.0f", weightUpper);
		result += CalculatorSystem.equals("Imperial") ? " pounds." : " kilograms.";
		textViewResult1b.setText(result);

	}

	/**
	 * Uses the Mifflin–St Jeor equation in kilograms and centimeters, scaled by an activity
	 * multiplier. Female, 30 years, 65 kg, 170 cm: 650 + 1062.5 − 150 − 161 = 1401.5; Moderately
	 * Active × 1.55 ≈ 2172 calories, and the loss figure × 0.8 ≈ 1738.
	 */
	private void calculateBMR(TextView textViewResult2a, TextView textViewResult2b) {

		//Input Variables
		double age = Double.parseDouble(CalculatorAge);
		double weight = Double.parseDouble(CalculatorWeight);
		double heightLeft = Double.parseDouble(CalculatorHeightLeft);
		double heightRight = Double.parseDouble(CalculatorHeightRight);

		//Convert to Metric
		double weightKilograms;
		double heightCentimeters;
		if(CalculatorSystem.equals("Imperial"))
		{
			// Converts at 0.453592 kilograms per pound and 2.54 centimeters per inch; 5 ft 10 in
			// becomes 177.8 cm.
			weightKilograms = weight * 0.453592;
			heightCentimeters = ((12 * heightLeft) + heightRight) * 2.54;
		}
		else
		{
			weightKilograms = weight;
			// Metric height becomes whole centimeters, so 1 m and 75 cm is 175.
			heightCentimeters = (100 * heightLeft) + heightRight;
		}

		//BMR
		double BMR;
		// Only the exact string "Male" takes the +5 constant; any other value takes the −161
		// constant.
		if(CalculatorGender.equals("Male")) {
			BMR = (10 * weightKilograms) + (6.25 * heightCentimeters) - (5 * age) + 5; //Male
		}
		else {
			BMR = (10 * weightKilograms) + (6.25 * heightCentimeters) - (5 * age) - 161; //Female
		}

		//Activity
		switch(CalculatorActivityLevel) {
			// Multipliers rise from 1.2 to 1.725 across the first four labels; "Very Active
			// Lifestyle" and any unmatched label fall to the default 1.9.
			case "Sedentary Lifestyle":
				BMR = BMR * 1.2;
				break;
			case "Slightly Active":
				BMR = BMR * 1.375;
				break;
			case "Moderately Active":
				BMR = BMR * 1.55;
				break;
			case "Active Lifestyle":
				BMR = BMR * 1.725;
				break;
			default:
				BMR = BMR * 1.9;
				break;
		}

		//Result #2a
		textViewResult2a.setText("To maintain weight, you need " + String.format("%.0f", BMR) + " calories per day.");

		//Result #2b
		textViewResult2b.setText("To lose weight, try " + String.format("%.0f", BMR * 0.8) + " calories.");

	}

	/**
	 * Recommends half to all of body weight in pounds as ounces of water. Metric weight is first
	 * converted at 2.20462 pounds per kilogram, and the ounces are divided by 33.814023 per liter.
	 * 70 kg gives about 154.32 lb, so 77.16 to 154.32 oz, shown as 2.3 to 4.6 liters.
	 */
	private void calculateWater(TextView textViewResult3a) {

		//Input Variables
		double weight = Double.parseDouble(CalculatorWeight);

		//Convert to Imperial
		double weightPounds = CalculatorSystem.equals("Imperial") ? weight : weight * 2.20462;

		//Result Variables
		double waterLower = weightPounds / 2;
		// In imperial mode the same numbers are shown directly as whole ounces, so 160 lb gives 80
		// to 160 ounces.
		double waterUpper = weightPounds;

		//Result #3a
		if(CalculatorSystem.equals("Imperial"))
			textViewResult3a.setText("You should drink " + String.format("%.0f", waterLower) + " to " + String.format("%.0f", waterUpper) + " ounces of water daily.");
		else
			textViewResult3a.setText("You should drink " + String.format("%.1f", waterLower / 33.814023) + " to " + String.format("%.1f", waterUpper / 33.814023) + " liters of water daily.");

	}

	/**
	 * Maps whole years to fixed hour ranges. Age 0 reaches the else branch here but is already
	 * rejected by the Calculate check, and every age above 64 gets 7-8 hours. The 18–25 and 26–64
	 * bands give the same text.
	 */
	private void calculateSleepHours(TextView textViewResult4a) {

		//Input Variables
		int age = Integer.parseInt(CalculatorAge);

		//Result #4a
		if(age >= 1 && age <= 2)
			textViewResult4a.setText("Your sleep range is 11-14 hours each day.");
		else if(age >= 3 && age <= 5)
			textViewResult4a.setText("Your sleep range is 10-13 hours each day.");
		else if(age >= 6 && age <= 13)
			textViewResult4a.setText("Your sleep range is 9-11 hours each day.");
		else if(age >= 14 && age <= 17)
			textViewResult4a.setText("Your sleep range is 8-10 hours each day.");
		else if(age >= 18 && age <= 25)
			textViewResult4a.setText("Your sleep range is 7-9 hours each day.");
		else if(age >= 26 && age <= 64)
			textViewResult4a.setText("Your sleep range is 7-9 hours each day.");
		else
			textViewResult4a.setText("Your sleep range is 7-8 hours each day.");

	}

}//end of CalculatorActivity
