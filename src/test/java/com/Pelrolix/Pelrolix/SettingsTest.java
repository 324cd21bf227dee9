/*
 * Runs the Settings activity under Robolectric and checks how it adds, validates, edits and
 * cancels device entries. Each test starts Settings through an Intent carrying isEdit and Param,
 * as its caller would. For a saved entry, the test first copies that entry's fields into
 * StreamData. Results are read from StreamData's static lists and fields and from History.xml and
 * Playbacks.xml, which are parsed back from the app's files directory. Every click or selection is
 * followed by idling the main looper, so posted callbacks and dialogs have run before the
 * assertions.
 */
package com.Pelrolix.Pelrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.Pelrolix.Pelrolix.Device.Record;
import com.zijunlin.Zxing.Demo.AcCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * StreamData is all static, so without this reset lists and fields from an earlier test would
	 * leak into the next one. mContext is nulled so no test reuses a context from a previous
	 * test's application.
	 */
	@Before
	public void reset() {
		StreamData.myHistoryRecList.clear();
		StreamData.myPlaybacksRecList.clear();
		StreamData.ADDRESS = "";
		StreamData.PORT = "0";
		StreamData.USERID = "";
		StreamData.PASSWORD = "";
		StreamData.SHOWNAME = "";
		StreamData.MaxChannel = "16";
		StreamData.mContext = null;
	}

	// Starts Settings as its caller does, with the two extras.
	private Settings start(boolean isEdit, int param) {
		// Param is -1 for a new entry, and the list index of the record being shown otherwise.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class)
				.putExtra("isEdit", isEdit).putExtra("Param", param);
		// setup() takes the activity through create, start and resume, so the views are laid out
		// and ready to query.
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	// Puts record index into StreamData, as the caller does before it opens a saved device.
	private Settings open(int index) {
		// CurrentChannel and Channels are not copied, because StreamData has no field for them
		// here. An index out of range throws before the activity starts.
		Record record = StreamData.myHistoryRecList.get(index);
		StreamData.ADDRESS = record.Address;
		StreamData.PORT = record.Port;
		StreamData.USERID = record.UserName;
		StreamData.PASSWORD = record.Password;
		StreamData.SHOWNAME = record.ShowName;
		StreamData.MaxChannel = record.MaxChannel;
		return start(true, index);
	}

	private static EditText field(Activity a, int id) {
		return a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String name, String address, String port) {
		field(a, R.id.descriptions).setText(name);
		field(a, R.id.address).setText(address);
		field(a, R.id.port).setText(port);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each id equals the list size at the time it is added, so ids start equal to positions.
	 * MaxChannel "4" is why an opened entry shows rbtFour.
	 */
	private static void addHistory(String... names) {
		for (String name : names)
			StreamData.myHistoryRecList.add(new Record(StreamData.myHistoryRecList.size(),
					name + ".local", "80", name, "u", "p", "4", "0"));
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	// The Record elements of a saved list, read back from its file.
	private static NodeList saved(String name) throws Exception {
		// Parses the whole file on every call and throws if the file does not exist. That is why
		// tests that expect nothing saved check exists() instead.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file(name))
				.getElementsByTagName("Record");
	}

	private static String saved(String name, int index, String attribute) throws Exception {
		// getAttribute gives an empty string, not null, for a missing attribute.
		return ((Element) saved(name).item(index)).getAttribute(attribute);
	}

	private static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	private static String dialogMessage() {
		// Gives null when no alert dialog has been shown in this test.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void addsDeviceByAddress() throws Exception {
		addHistory("Old");
		Settings a = start(false, -1);
		Spinner spinner = a.findViewById(R.id.spinner);
		assertEquals(2, spinner.getCount());
		assertEquals("Address", spinner.getItemAtPosition(0));
		assertEquals("P2P", spinner.getItemAtPosition(1));
		// In add mode the edit button is hidden, and back is the button that saves.
		assertEquals(View.GONE, a.findViewById(R.id.edit).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
		assertEquals("", text(a, R.id.address));

		type(a, "Cam", "cam.local", "8000");
		field(a, R.id.userid).setText("admin");
		field(a, R.id.password).setText("pw");
		((RadioButton) a.findViewById(R.id.rbtEight)).setChecked(true);
		click(a, R.id.back);

		assertTrue(a.isFinishing());
		assertEquals(2, StreamData.myHistoryRecList.size());
		// The new entry is placed first in the list but takes id 1, one past Old's id 0. So id
		// follows creation order, not position.
		assertEquals(1, StreamData.myHistoryRecList.get(0).id);
		assertEquals(2, saved("History.xml").getLength());
		assertEquals("Cam", saved("History.xml", 0, "ShowName"));
		assertEquals("cam.local", saved("History.xml", 0, "Address"));
		assertEquals("8000", saved("History.xml", 0, "Port"));
		assertEquals("admin", saved("History.xml", 0, "UserName"));
		assertEquals("pw", saved("History.xml", 0, "Password"));
		// The chosen rbtEight button is saved as MaxChannel "8".
		assertEquals("8", saved("History.xml", 0, "MaxChannel"));
		assertEquals("0", saved("History.xml", 0, "CurrentChannel"));
		assertEquals("Old", saved("History.xml", 1, "ShowName"));
	}

	@Test
	public void addRejectsEachCheckedMistake() {
		addHistory("Old");
		// Each row holds name, address, port and the name of the expected string resource. focus
		// gives, by the same index, the field that must hold focus after the error. The rows cover
		// an empty port, a non-numeric port "80a", a name of one space, an empty address and a
		// name already used by "Old".
		String[][] cases = {
				{ "Cam", "cam.local", "", "SettingPortErro" },
				{ "Cam", "cam.local", "80a", "SettingPortErro" },
				{ " ", "cam.local", "80", "SettingTitleErro" },
				{ "Cam", "", "80", "SettingServerErro" },
				{ "Old", "cam.local", "80", "SettingExistErro" } };
		int[] focus = { R.id.port, R.id.port, R.id.descriptions, R.id.address, R.id.descriptions };
		for (int i = 0; i < cases.length; i++) {
			// A fresh activity for each case means focus and dialogs from the previous case cannot
			// satisfy this one.
			Settings a = start(false, -1);
			type(a, cases[i][0], cases[i][1], cases[i][2]);
			click(a, R.id.back);
			// The table holds resource names, so the expected text is looked up by name at run
			// time.
			String message = a.getString(a.getResources().getIdentifier(cases[i][3], "string",
					a.getPackageName()));
			assertEquals(cases[i][3], message, dialogMessage());
			assertEquals(a.getString(R.string.message),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertTrue(cases[i][3], a.findViewById(focus[i]).isFocused());
			assertFalse(a.isFinishing());
			// A rejected entry leaves both the list and the file unchanged.
			assertEquals(1, StreamData.myHistoryRecList.size());
			assertFalse(file("History.xml").exists());
		}
	}

	@Test
	public void addsP2PDevice() throws Exception {
		Settings a = start(false, -1);
		assertEquals(View.GONE, a.findViewById(R.id.Qr).getVisibility());
		((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
		// The spinner's selection callback is posted, so the looper must idle before the rows are
		// hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, a.findViewById(R.id.port_table).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.username_table).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.Qr).getVisibility());
		assertEquals(a.getString(R.string.series), text(a, R.id.tvnumber));

		// An empty port is accepted in P2P mode, unlike address mode. The entry is saved with Port
		// "-1" and UserName "genius", and, with no channel button chosen here, MaxChannel "32".
		type(a, "Door", "ABC123", "");
		click(a, R.id.back);

		assertTrue(a.isFinishing());
		assertEquals("-1", saved("History.xml", 0, "Port"));
		assertEquals("genius", saved("History.xml", 0, "UserName"));
		assertEquals("32", saved("History.xml", 0, "MaxChannel"));
	}

	private static void scan(Settings a, int resultCode, String code) {
		// getNext removes the recorded start request, so each scan must follow its own Qr click. A
		// null code sends a null data intent, as a cancelled scan would.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, resultCode,
				code == null ? null : new Intent().putExtra("resultCode", code));
	}

	@Test
	public void fillsFormFromQrCode() {
		Settings a = start(false, -1);
		click(a, R.id.Qr);
		// peek leaves the request queued, so scan can still take it.
		assertEquals(AcCode.class.getName(),
				shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		// The scan text is made of key:value pairs separated by ";;". In this case devicename
		// fills the name, uuid the address, pwd the password, and chn:8 selects rbtEight.
		scan(a, Activity.RESULT_OK, "devicename:Cam;;uuid:ABC123;;pwd:x;;chn:8");
		assertEquals("Cam", text(a, R.id.descriptions));
		assertEquals("ABC123", text(a, R.id.address));
		assertEquals("x", text(a, R.id.password));
		assertTrue(checked(a, R.id.rbtEight));

		click(a, R.id.Qr);
		// With no devicename, the name from the first scan stays. An empty pwd still replaces "x"
		// with an empty password.
		scan(a, Activity.RESULT_OK, "uuid:Q2;;pwd:");
		assertEquals("Q2", text(a, R.id.address));
		assertEquals("", text(a, R.id.password));
	}

	@Test
	public void qrCodeOtherForms() {
		Settings a = start(false, -1);
		click(a, R.id.Qr);
		// Text with no keys is taken whole as the address, and the name stays empty.
		scan(a, Activity.RESULT_OK, "XYZ789");
		assertEquals("XYZ789", text(a, R.id.address));
		assertEquals("", text(a, R.id.descriptions));

		click(a, R.id.Qr);
		// A chn value that is not a number selects rbtSixteen.
		scan(a, Activity.RESULT_OK, "uuid:Q1;;chn:many");
		assertEquals("Q1", text(a, R.id.address));
		assertTrue(checked(a, R.id.rbtSixteen));

		click(a, R.id.Qr);
		// A cancelled scan leaves every field as it was.
		scan(a, Activity.RESULT_CANCELED, null);
		assertEquals("Q1", text(a, R.id.address));
	}

	@Test
	public void showsSavedP2PDevice() {
		// Port "-1" marks a P2P entry. MaxChannel "64" is shown on the rbtThreeTwo button.
		StreamData.myHistoryRecList.add(new Record(0, "ABC123", "-1", "Door", "genius", "pw",
				"64", "0"));
		Settings a = open(0);
		assertEquals("Door", text(a, R.id.descriptions));
		assertEquals("ABC123", text(a, R.id.address));
		assertEquals("pw", text(a, R.id.password));
		assertTrue(checked(a, R.id.rbtThreeTwo));
		// In view mode, fields cannot take focus, channel buttons are disabled, and edit replaces
		// back.
		assertFalse(field(a, R.id.descriptions).isFocusable());
		assertFalse(a.findViewById(R.id.rbtOne).isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.back).getVisibility());

		Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		// The spinner is locked on P2P, with its address-mode rows hidden.
		assertFalse(spinner.isEnabled());
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals(View.GONE, a.findViewById(R.id.port_table).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.username_table).getVisibility());
		assertEquals(a.getString(R.string.series), text(a, R.id.tvnumber));
	}

	@Test
	public void editsSavedDeviceTwiceInOneVisit() throws Exception {
		addHistory("A", "B", "C");
		Settings a = open(2);
		assertTrue(checked(a, R.id.rbtFour));
		click(a, R.id.edit);
		assertTrue(field(a, R.id.port).isFocusable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.back).getVisibility());
		field(a, R.id.port).setText("90");
		click(a, R.id.back);

		// No dialog appears when an entry keeps its own name, so the duplicate check skips the
		// entry being edited.
		assertNull(dialogMessage());
		assertFalse(a.isFinishing());
		// The edited entry moves to the front, so the order C, A, B replaces A, B, C.
		assertEquals("C", saved("History.xml", 0, "ShowName"));
		assertEquals("90", saved("History.xml", 0, "Port"));
		assertEquals("A", saved("History.xml", 1, "ShowName"));
		assertEquals("B", saved("History.xml", 2, "ShowName"));
		// After saving, the activity stays open and returns to view mode, and Cancel is relabelled
		// back.
		assertFalse(field(a, R.id.port).isFocusable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.back).getVisibility());
		assertEquals(a.getString(R.string.BackBtnText), text(a, R.id.Cancel));

		click(a, R.id.edit);
		field(a, R.id.port).setText("91");
		click(a, R.id.back);
		assertNull(dialogMessage());
		// A second save in the same visit still leaves three records, with no copy of C.
		assertEquals(3, saved("History.xml").getLength());
		assertEquals("C", saved("History.xml", 0, "ShowName"));
		assertEquals("91", saved("History.xml", 0, "Port"));
		assertEquals("A", saved("History.xml", 1, "ShowName"));
	}

	@Test
	public void editReplacesCurrentPlaybackAndSyncsOthers() throws Exception {
		addHistory("A", "C");
		// Playback 0 holds C's old name and address plus channel state. Playback 1 already uses
		// the address that C is about to get. Playback 2 belongs to another device.
		StreamData.myPlaybacksRecList.add(new Record(0, "C.local", "80", "C", "u", "p", "4",
				"3", "ch"));
		StreamData.myPlaybacksRecList.add(new Record(1, "new.local", "554", "Other", "x", "y",
				"1", "0"));
		StreamData.myPlaybacksRecList.add(new Record(2, "A.local", "80", "A", "u", "p", "4",
				"0"));
		Settings a = open(1);
		click(a, R.id.edit);
		type(a, "C2", "new.local", "90");
		click(a, R.id.back);

		assertEquals("C2", saved("History.xml", 0, "ShowName"));
		// The playback holding C takes the new name and port but keeps its own CurrentChannel "3"
		// and Channels "ch".
		assertEquals("C2", saved("Playbacks.xml", 0, "ShowName"));
		assertEquals("90", saved("Playbacks.xml", 0, "Port"));
		assertEquals("3", saved("Playbacks.xml", 0, "CurrentChannel"));
		assertEquals("ch", saved("Playbacks.xml", 0, "Channels"));
		// The open device's StreamData fields follow the edit.
		assertEquals("new.local", StreamData.ADDRESS);
		assertEquals("C2", StreamData.SHOWNAME);
		// The playback that shares the new address takes all of the device's fields, so its user
		// name becomes "u" in place of "x".
		assertEquals("C2", saved("Playbacks.xml", 1, "ShowName"));
		assertEquals("90", saved("Playbacks.xml", 1, "Port"));
		assertEquals("u", saved("Playbacks.xml", 1, "UserName"));
		assertEquals("A", saved("Playbacks.xml", 2, "ShowName"));
	}

	@Test
	public void editCancelRestoresAndNameMustStayUnique() {
		addHistory("A", "C");
		Settings a = open(1);
		click(a, R.id.edit);
		// While editing, the Cancel button is labelled Cancel, and pressing it restores the saved
		// values without closing the activity.
		assertEquals(a.getString(R.string.Cancel), text(a, R.id.Cancel));
		field(a, R.id.descriptions).setText("Z");
		click(a, R.id.Cancel);
		assertEquals("C", text(a, R.id.descriptions));
		assertFalse(field(a, R.id.descriptions).isFocusable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit).getVisibility());
		assertFalse(a.isFinishing());

		click(a, R.id.edit);
		// Renaming to "A", the name of the other entry, is rejected. The list keeps "C", and
		// nothing is written.
		field(a, R.id.descriptions).setText("A");
		click(a, R.id.back);
		assertEquals(a.getString(R.string.SettingExistErro), dialogMessage());
		assertEquals("C", StreamData.myHistoryRecList.get(1).ShowName);
		assertFalse(file("History.xml").exists());
	}

	@Test
	public void cancelAndBackLeaveWithoutSaving() {
		Settings a = start(false, -1);
		type(a, "Cam", "cam.local", "80");
		// In add mode, Cancel closes the activity without saving.
		click(a, R.id.Cancel);
		assertTrue(a.isFinishing());

		addHistory("A");
		Settings b = open(0);
		click(b, R.id.edit);
		field(b, R.id.port).setText("90");
		// onKeyDown is called directly. Back during an edit closes the activity and drops the
		// change unsaved.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		assertEquals(1, StreamData.myHistoryRecList.size());
		assertFalse(file("History.xml").exists());
	}
}
