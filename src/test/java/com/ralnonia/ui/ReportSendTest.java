/*
 * Tests the report screen, which builds a PDF of routes and shares it by e-mail to the stored
 * bookkeeper address. A spinner position stores the report type in preferences. The stored type
 * picks either the split-leasing report or the mileage logbook. The test reads the written PDF's
 * text back with the PDF library's extractor. RoutesTest also uses the helpers pdfText and
 * assertShared.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.ralnonia.bean.RouteDTO;
import com.ralnonia.util.Utils;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReportSendTest extends AppTestBase {

	/**
	 * PdfReader numbers pages from 1, so the loop runs to getNumberOfPages inclusive, with a
	 * newline after each page.
	 */
	static String pdfText(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		StringBuilder b = new StringBuilder();
		for (int p = 1; p <= reader.getNumberOfPages(); p++)
			b.append(new PdfTextExtractor(reader).getTextFromPage(p)).append('\n');
		return b.toString();
	}

	static void assertShared(String email, Intent share) {
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("application/pdf", share.getType());
		// Expects exactly one recipient, the stored bookkeeper address, and an attached stream.
		assertArrayEquals(new String[] { email }, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private ReportSend open() {
		storeUser();
		// Stores the bookkeeper address under the key the report code reads.
		prefs().edit().putString("bookkeeper@ralnonia.example", "books@fjordside.example").commit();
		return Robolectric.setupActivity(ReportSend.class);
	}

	private static void pickDate(TextView field, LocalDate d) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run 0 to 11 while LocalDate months run 1 to 12, hence the minus
		// one.
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date callback posted to the main looper before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File pdf(String name) {
		return new File(Environment.getExternalStorageDirectory(), "AutoLog/" + name);
	}

	@Test
	public void sendsSplitleasingReportOfChosenDatesToBookkeeper() throws Exception {
		ReportSend s = open();
		s.spnrReport.setSelection(0);
		waitFor(() -> "Splitleasing".equals(prefs().getString("pref_reporttype", null)));
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		pickDate(s.txtDateStart, first);
		pickDate(s.txtDateEnd, first);
		// The date field shows month and day without zero padding, so a one-digit month appears as
		// a single digit.
		String day = first.getYear() + "-" + first.getMonthValue() + "-1";
		assertEquals(day, s.txtDateEnd.getText().toString().trim());
		s.btnShow.performClick();
		waitFor(() -> s.isFinishing());
		assertShared("books@fjordside.example", shadowOf(app).getNextStartedActivity());
		String text = pdfText(pdf("Autolog_splitleasing_logbook.pdf"));
		assertTrue(text, text.contains("Splitleasing") && text.contains(day + "  -  " + day) && text.contains("7,60 Km"));
		// A 32,50 km route appears in the report exactly when today is the first, which shows the
		// range covers only the chosen day.
		assertEquals(text, LocalDate.now().equals(first), text.contains("32,50 Km"));
	}

	/** Any stored type but "Splitleasing" builds the logbook: business routes with rate and reimbursement. */
	@Test
	public void logbookTypeBuildsLogbookOfBusinessRoutesWithRate() throws Exception {
		ReportSend s = open();
		s.spnrReport.setSelection(1);
		waitFor(() -> "Korebog for person".equals(prefs().getString("pref_reporttype", null)));
		s.btnShow.performClick();
		waitFor(() -> s.isFinishing());
		assertShared("books@fjordside.example", shadowOf(app).getNextStartedActivity());
		String text = pdfText(pdf("Autolog_mileage_logbook.pdf"));
		// 7,40 km at the rate 3.82 gives 28.268, shown as 28.27 Kr.
		assertTrue(text, text.contains("Mileage logbook") && text.contains("7,40 Km 3.82 Kr 28.27 Kr"));
		// The private 7,60 km route is left out, and no split-leasing file is written.
		assertTrue(text, !text.contains("7,60 Km") && !pdf("Autolog_splitleasing_logbook.pdf").exists());
		assertTrue(text, text.contains("Total business distance: 39,90 km"));
	}

	private static RouteDTO route(boolean isPrivate) {
		RouteDTO r = new RouteDTO();
		r.isPrivate = isPrivate;
		return r;
	}

	/** Shares are truncated to two places; company is the complement of the truncated private share. */
	@Test
	public void privateAndCompanySharesAreTruncatedComplements() {
		Routes.routes = new ArrayList<RouteDTO>();
		Routes.routes.add(route(true));
		Routes.routes.add(route(false));
		Routes.routes.add(route(false));
		// One private route out of three gives 33.333..., truncated to 33.33, and the company
		// share is 100 − 33.33 = 66.67.
		assertEquals(33.33, Utils.getPercentagePrivate(), 0);
		assertEquals(66.67, Utils.getPercentageCompany(), 0);
		Routes.routes.clear();
		// With no routes the private share is 0 and the company share is the full 100.
		assertEquals(0.0, Utils.getPercentagePrivate(), 0);
		assertEquals(100.0, Utils.getPercentageCompany(), 0);
	}
}
