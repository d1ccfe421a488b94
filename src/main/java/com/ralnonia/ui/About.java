/*
 * Shows an about screen whose back image returns to TripHome and whose three buttons open social
 * pages through ACTION_VIEW intents. The Facebook and YouTube handlers first try an app-specific
 * URI scheme, then switch the same intent to an https page when the package manager reports no
 * activity for it. The LinkedIn handler always opens a web URL.
 */
package com.ralnonia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

public class About extends Activity {
	Button btn_facebook, btn_youtube, btn_linkedin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		btn_facebook = (Button) findViewById(R.id.btn_facebook);
		btn_youtube = (Button) findViewById(R.id.btn_youtube);
		btn_linkedin = (Button) findViewById(R.id.btn_linkedin);
		
		((ImageView)findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Starting TripHome and then finishing removes About from the back stack, so Back
				// from TripHome does not return here.
				Intent intent= new Intent(About.this,TripHome.class);
				startActivity(intent);
				finish();
			}});
		
		btn_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("fb://page/000000000000000"));

				// Fall back to the web page when no Facebook app can handle the link
				List<ResolveInfo> list = getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() == 0) {
					intent.setData(Uri.parse("https://www.facebook.com/ExampleCompany"));
				}
				startActivity(intent);

			}
		});
		btn_youtube.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("vnd.youtube://EXAMPLEVIDEO"));

				// Fall back to the web page when no app can handle the video link
				if (getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
					// Same fallback as the Facebook button: the intent keeps ACTION_VIEW and only
					// its data URI changes to the web address.
					intent.setData(Uri.parse("https://www.youtube.com/watch?v=EXAMPLEVIDEO"));
				}
				startActivity(intent);
			}
		});

		btn_linkedin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.linkedin.com/company/example-company?trk=nav_account_sub_nav_company_admin")));
			}
		});

	}

}
