/*
 * Lets the user pick a report type, a date range and a with-balance flag, then passes them to
 * ActivityAccountDetails through its static fields and starts it by intent action. onCreate builds
 * a custom action bar and wires the radio group so the checked button sets reportType and shows or
 * hides the date, currency and balance controls. It also seeds both dates with today. The from and
 * to buttons open date pickers through showDialog ids, which onCreateDialog maps to one of two
 * listeners; each listener updates its own year, month and day fields and rewrites one text field.
 * The show button checks for a mobile or Wi-Fi connection before handing the values on.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ActivityAccountDetailsOption extends AppCompatActivity
{
	/**
	 * Assigned in onCreate before setupActionBar runs, because setupActionBar uses it for the
	 * inflater and the white color resource.
	 */
	Context context;

	// defind tebe action bar .....
	ActionBar actionBar;
	TextView titleView;
	ImageView backButton , rightImage , searchButton;
	/**
	 * Visible only while searchMode is true; the search image toggles it against titleView.
	 */
	AutoCompleteTextView searchInput;

	// defind date vars

	private int year , month , day;
	/**
	 * Both triples hold 1-based months (January is 1), while Calendar and DatePicker use 0-based
	 * months; onCreate and both listeners add 1, and onCreateDialog subtracts 1 before opening a
	 * picker.
	 */
	private int year2 , month2 , day2;

	// defind date dialog and calendar and edit text
	private DatePicker datePicker;
	private Calendar calendar;
	/**
	 * Show them as year-MM-dd text; the show button sends this text, not the int fields.
	 */
	EditText fromDateInput , toDateInput;

	// define lay outs :
	LinearLayout curLayout , dateLayout;

	// define button
	Button fromButton , toButton , showButton;
	// define spinners
	Spinner curSpinner;

	// define radio button
	RadioGroup reportGroup;
	/**
	 * The group listener maps total to reportType 1, details to 2 and details-all to 3; reportType
	 * stays at 1 until the checked button changes.
	 */
	RadioButton totalRadio , detailsRadio , detailsAllRadio;

	// define check box
	CheckBox withBalanceCheck;
	private ProgressDialog pDialog;

	// report int Number
	int reportType = 1;

	// define progress bar:
	ProgressBar progressBar;
	/**
	 * Recomputed on every click of the show button, so a value from an earlier click is never
	 * reused.
	 */
	boolean connected = false;
	private int successCount = 0;

	// some vars;
	String title = "";

	// boolean status
	Boolean searchMode = false;

	// define error dialog
	AlertDialog errorDialog;

	// set up the action bar
	void setupActionBar(Boolean showMenu , Boolean showSearch)
	{
		// Any failure, such as getSupportActionBar returning null when the theme has no action
		// bar, is caught and shown as a toast, and the rest of this setup is skipped.
		try
		{
			actionBar = getSupportActionBar();
			actionBar.setDisplayShowCustomEnabled(true); //enable it to display a
			// custom view in the action bar.

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.an_actionbar_search , null);

			titleView = view.findViewById(R.id.txtTitle);
			// title must already hold the text; onCreate assigns it before calling this method.
			titleView.setText(title);

			searchInput = view.findViewById(R.id.eTxtSearch);
			backButton = view.findViewById(R.id.imgB);
			rightImage = view.findViewById(R.id.imgR);
			searchButton = view.findViewById(R.id.imgSearch);

			// showMenu and showSearch are Boolean objects, so a null argument throws while
			// unboxing and ends up in the catch below.
			rightImage.setVisibility( showMenu ? View.VISIBLE : View.GONE );
			searchButton.setVisibility( showSearch ? View.VISIBLE : View.GONE );

			// set color for imageViews :
			int color = context.getResources().getColor(R.color.white);
			// SRC_ATOP tints each icon white whatever its source colors are.
			backButton.setColorFilter(color , PorterDuff.Mode.SRC_ATOP);
			searchButton.setColorFilter(color , PorterDuff.Mode.SRC_ATOP);
			rightImage.setColorFilter(color , PorterDuff.Mode.SRC_ATOP);

			// set events for views
			searchButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Each tap flips the mode, swapping the title for the search input and the
						// search icon for the cancel icon, then back on the next tap.
						searchMode = !searchMode;
						if(searchMode)
						{
							searchButton.setImageResource(R.drawable.canecled);
							titleView.setVisibility(View.GONE);
							searchInput.setVisibility(View.VISIBLE);
							searchInput.requestFocus();
						}
						else
						{
							searchButton.setImageResource(R.drawable.search_icon);
							titleView.setVisibility(View.VISIBLE);
							searchInput.setVisibility(View.GONE);
						}
					}
				});
			backButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				});

			// The inflated bar is installed only if every step above succeeded.
			actionBar.setCustomView(view);
		}
		catch (Exception ex)
		{
			showToast(ex.getMessage());
		}
	}

	// show toast message method :
	void showToast(String message)
	{
		Toast toast = Toast.makeText(
			this.getBaseContext(),
			message,
			Toast.LENGTH_LONG);
		toast.show();
	}

	// define load data
	void loadData()
	{

	}

	/**
	 * Zero-pads month and day below 10, so month 3 and day 9 become "03" and "09", while 12 stays
	 * "12".
	 */
	void updateDateFields()
	{
		fromDateInput.setText(new StringBuilder().append(year).append("-")
			.append(month <= 9 ? "0" + month : month)
			.append("-").append(day <= 9 ? "0" + day : day).toString());

		toDateInput.setText(new StringBuilder().append(year2).append("-")
			.append(month2 <= 9 ? "0" + month2 : month2)
			.append("-").append(day2 <= 9 ? "0" + day2 : day2).toString());
	}

	// define date listener
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view , int year , int month , int day)
		{
			ActivityAccountDetailsOption.this.year = year;
			// The picker reports 0-based months, so a reported 0 is stored as 1.
			ActivityAccountDetailsOption.this.month = (month + 1);
			ActivityAccountDetailsOption.this.day = day;

			// Uses the same format as updateDateFields but rewrites only the from field, so the to
			// field keeps its text.
			fromDateInput.setText(new StringBuilder().append(ActivityAccountDetailsOption.this.year).append("-")
				.append(ActivityAccountDetailsOption.this.month <= 9 ? "0" + ActivityAccountDetailsOption.this.month : ActivityAccountDetailsOption.this.month)
				.append("-").append(ActivityAccountDetailsOption.this.day <= 9 ? "0" + ActivityAccountDetailsOption.this.day : ActivityAccountDetailsOption.this.day).toString());
		}
	};

	private DatePickerDialog.OnDateSetListener myDateListener2 = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view , int year , int month , int day)
		{
			ActivityAccountDetailsOption.this.year2 = year;
			// Same 0-based to 1-based shift as the from listener, applied to the second triple.
			ActivityAccountDetailsOption.this.month2 = (month + 1);
			ActivityAccountDetailsOption.this.day2 = day;

			toDateInput.setText(new StringBuilder().append(ActivityAccountDetailsOption.this.year2).append("-")
				.append(ActivityAccountDetailsOption.this.month2 <= 9 ? "0" + ActivityAccountDetailsOption.this.month2 : ActivityAccountDetailsOption.this.month2)
				.append("-").append(ActivityAccountDetailsOption.this.day2 <= 9 ? "0" + ActivityAccountDetailsOption.this.day2 : ActivityAccountDetailsOption.this.day2).toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.activity_account_details_option);
		context = this;
		// Created before the try so that every catch block below has a dialog to show.
		errorDialog = new AlertDialog.Builder(context).create();
		try
		{
			progressBar = findViewById(R.id.progressBOption);

			title = context.getString(R.string.userEntries);
			this.setTitle(title);
			// Reads title and context, so both must be assigned first, as they are on the lines
			// above.
			setupActionBar(false , false);

			withBalanceCheck = findViewById(R.id.chkWithBalance);

			// init spinners
			curSpinner = findViewById(R.id.spinnerCurOption);

			curSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> adapterView , View view , int i , long l)
					{
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView)
					{
					}
				});


			dateLayout = findViewById(R.id.linearDate);
			// Starts hidden, matching reportType 1, which keeps dates hidden.
			dateLayout.setVisibility(View.GONE);

			curLayout = findViewById(R.id.LinearCur);

			// init date edit text
			fromDateInput = findViewById(R.id.eTxtDate1);
			toDateInput = findViewById(R.id.eTxtDate2);

			// init RadioButtons
			reportGroup = findViewById(R.id.radioGroup1);
			totalRadio = findViewById(R.id.rbtnTotal);
			detailsRadio = findViewById(R.id.rbtnDetails);
			detailsAllRadio = findViewById(R.id.rbtnDetailsAll);

			// reportGroup listener
			reportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup radioGroup , int i)
					{
						// Chooses by which button is checked, not by the id i; if none is checked,
						// nothing changes.
						if(totalRadio.isChecked())
						{
							reportType = 1;
							dateLayout.setVisibility(View.GONE);
							curLayout.setVisibility(View.GONE);
							withBalanceCheck.setVisibility(View.GONE);
						}
						else if(detailsRadio.isChecked())
						{
							reportType = 2;
							dateLayout.setVisibility(View.VISIBLE);
							curLayout.setVisibility(View.VISIBLE);
							withBalanceCheck.setVisibility(View.VISIBLE);
						}
						else if(detailsAllRadio.isChecked())
						{
							reportType = 3;
							dateLayout.setVisibility(View.VISIBLE);
							curLayout.setVisibility(View.GONE);
							withBalanceCheck.setVisibility(View.VISIBLE);
						}
					}
				});


			// init buttons
			fromButton = findViewById(R.id.btnFrom);
			toButton = findViewById(R.id.btnTo);
			showButton = findViewById(R.id.btnShow);

			// set button events :
			fromButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try
						{
							// The activity creates this dialog through onCreateDialog on first use
							// and reuses it later, so a second opening shows the date last chosen
							// there.
							showDialog(999);
						}catch (Exception ex)
						{
							errorDialog.setMessage(ex.getMessage().toString());
							errorDialog.show();
						}
					}
				});

			toButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try
						{
							showDialog(888);
						}catch (Exception ex)
						{
							errorDialog.setMessage(ex.getMessage().toString());
							errorDialog.show();
						}
					}
				});

			showButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try
						{
							ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

							// Connected means a mobile or Wi-Fi network exists and is CONNECTED;
							// any other network type counts as not connected.
							if ((conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))
							{
								connected = true;
							}
							else
								{
									connected = false;
								}

							if (connected == false)
							{
								showToast("تأكد من إتصالك بالأنترنت");
								// Returns without starting the next screen, so nothing is passed
								// on while offline.
								return;
							}

							// Started by an action string, so it resolves only through an intent
							// filter declared for that action.
							Intent intent = new Intent("com.dranolin.anBillsdelegateelictricity.ACTIVITYACCOUNTDETAILS");
							// The static fields are set before startActivity so the target can
							// read them when it starts; they keep their values between launches,
							// and the dates go across as the text shown, unchecked.
							ActivityAccountDetails.rptNo = reportType;
							ActivityAccountDetails.date1 = fromDateInput.getText().toString();
							ActivityAccountDetails.date2 = toDateInput.getText().toString();
							ActivityAccountDetails.withBalance = withBalanceCheck.isChecked();
							startActivity(intent);
						}catch (Exception ex)
						{
							errorDialog.setMessage(ex.getMessage().toString());
							errorDialog.show();
						}
					}
				});
			// end of set event for buttons

		}
		catch (Exception ex)
		{
			errorDialog.setMessage(ex.getMessage().toString());
			errorDialog.show();
		}

		// Kept in its own try so the dates are still initialised when view setup failed;
		// updateDateFields then throws on a null field and that error becomes a toast.
		try
		{
			calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			// Calendar.MONTH is 0-based, so adding 1 keeps the 1-based rule for the stored month.
			month = month+1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
			// assign values for second date :
			year2 = year;
			month2 = month;
			day2 = day;

			updateDateFields();
		}
		catch (Exception ex)
		{
			showToast(ex.getMessage());
		}
	}

	// 999 opens the "from" date picker, 888 the "to" date picker
	@Override
	protected Dialog onCreateDialog(int id)
	{
		if(id == 999)
		{
			// month - 1 converts back to the picker's 0-based month; any id other than the two
			// handled returns null, so no dialog is shown.
			return new DatePickerDialog(this, myDateListener, year, month - 1, day);
		}
		else if(id == 888)
		{
			return new DatePickerDialog(this, myDateListener2, year2, month2 - 1, day2);
		}

		return null;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			// Runs every time the activity becomes visible, including returns from the details
			// screen; any error is shown as a toast.
			loadData();
		}
		catch (Exception ex)
		{
			showToast(ex.getMessage());
		}
	}

}
