/*
 * Checks that each of the About screen's three link buttons starts a view Intent for its web page,
 * that two of them switch to their app link once an app is registered to handle it, and that the
 * back button opens TripHome and finishes the screen.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTestBase {

	/**
	 * Clicks the button and returns the URI of the view Intent it started; getNextStartedActivity
	 * consumes that Intent, so each click is read exactly once.
	 */
	private String opened(About about, int button) {
		about.findViewById(button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void linksOpenTheirPagesAndBackOpensTripHome() {
		About about = Robolectric.setupActivity(About.class);
		assertEquals("https://www.facebook.com/ExampleCompany", opened(about, R.id.btn_facebook));
		assertEquals("https://www.youtube.com/watch?v=EXAMPLEVIDEO", opened(about, R.id.btn_youtube));
		assertEquals("http://www.linkedin.com/company/example-company?trk=nav_account_sub_nav_company_admin",
				opened(about, R.id.btn_linkedin));

		// With an app that handles the page or video link, the link goes to that app.
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "example.social";
		handler.activityInfo.name = "example.social.Page";
		// Registering a handler for the exact app URI lets the package manager resolve it, and the
		// assertion after it expects the screen to choose that app link over the web address.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")), handler);
		assertEquals("fb://page/000000000000000", opened(about, R.id.btn_facebook));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://EXAMPLEVIDEO")), handler);
		assertEquals("vnd.youtube://EXAMPLEVIDEO", opened(about, R.id.btn_youtube));

		// Back is tested last because it finishes the activity that the link clicks above still
		// need.
		about.findViewById(R.id.imgBack).performClick();
		assertEquals(TripHome.class.getName(), nextStartedActivity());
		assertTrue(about.isFinishing());
	}
}
