/*
 * Shows the text held in MainActivity.companyInfo and closes when the back image is tapped; any
 * error during setup, such as a missing view, is reported as a toast.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityBranches extends AppCompatActivity
{

	TextView infoText;
	ImageView backButton;

	// show toast
	void showToast(String strMessage)
	{
		Toast toast = Toast.makeText(this.getBaseContext(),
			strMessage,
			Toast.LENGTH_LONG);
		toast.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branches);

		try
		{
			infoText = findViewById(R.id.txtBranchesInfo);

			backButton = findViewById(R.id.imgB);
			backButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				});

			// The static field is read once at creation, so later changes to it appear only when
			// the activity is created again.
			infoText.setText(MainActivity.companyInfo);
		}catch (Exception ex)
		{
			showToast(ex.getMessage());
		}
	}
}
