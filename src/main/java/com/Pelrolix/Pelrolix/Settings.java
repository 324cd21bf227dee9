/*
 * Lets the user add a device record or view and edit an existing one, with the choice made by the
 * "Param" intent extra: -1 means a new record, otherwise it is an index into
 * StreamData.myHistoryRecList. The field values start as copies of the StreamData globals. save()
 * is the only path that changes stored data: it validates the fields, writes the history list, and
 * persists it through SaveRecord. In edit mode save() also updates matching playback records and,
 * when the first playback entry matches, the StreamData globals. A QR scan result returned through
 * onActivityResult can fill the fields.
 */
package com.Pelrolix.Pelrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.Pelrolix.Pelrolix.Device.Record;
import com.Pelrolix.Pelrolix.Device.SaveRecord;
import com.zijunlin.Zxing.Demo.AcCode;

/**
 * The spinner's position sets the connection mode: 0 asks for address, port and user ID, and 1
 * hides port and user rows and shows the QR button. In mode 1 the record is stored with port "-1".
 */
public class Settings extends Activity {

	private Spinner spinner;
	private EditText mShowNameET;
	private EditText mAddressET;
	private EditText mPortET;
	private EditText mUserIDET;
	private EditText mPasswordET;
	public RadioButton rbtOne, rbtFour, rbtEight, rbtSixteen,rbtThreeTwo;
	private Button BtnEdit;
	private Button BtnOk;

	private Button BtnCancel;
	private boolean isEdit;
	private ImageView Qr;

	public String mAddress;
	public String mPort;
	public String mUserID;
	public String mPassword;
	public String mShowName;
	public String mMaxChannel;

	/**
	 * Index of the edited record in myHistoryRecList, or -1 when adding. After a successful edit
	 * it becomes 0, because save() moves the record to the front of the list.
	 */
	public int Param;

	private TableRow port_table, username_table;

	private ArrayAdapter<String> mAdapter;
	/**
	 * The order matters: spinner position 0 and 1 are tested by number in save(), initViews and
	 * OnClickSpinner.
	 */
	private static final String[] model = { "Address", "P2P" };
	private TextView tvnumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StreamData.mContext = getApplicationContext();

		// getExtras() must be non-null and "isEdit" must be read before initViews, which uses it
		// to lock the spinner.
		isEdit = getIntent().getExtras().getBoolean("isEdit");
		setContentView(R.layout.settings);

		initViews();
		// The listener is attached after initViews so the spinner exists. The listener reads
		// mPort, which readSettings has already filled.
		spinner.setOnItemSelectedListener(new OnClickSpinner());
	}

	// Initialize all Views
	private void initViews() {
		 
		port_table = findViewById(R.id.port_table);
		username_table = findViewById(R.id.username_table);
		tvnumber = findViewById(R.id.tvnumber);

		Qr = findViewById(R.id.Qr);
		Qr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, AcCode.class);
				startActivityForResult(intent, 0);
			}
		});

		
		rbtOne = findViewById(R.id.rbtOne);
		rbtFour = findViewById(R.id.rbtFour);
		rbtEight = findViewById(R.id.rbtEight);
		rbtSixteen = findViewById(R.id.rbtSixteen);
		rbtThreeTwo  = findViewById(R.id.rbtThreeTwo);
		
		mAddressET = findViewById(R.id.address);
		mPortET = findViewById(R.id.port);
		mUserIDET = findViewById(R.id.userid);
		mPasswordET = findViewById(R.id.password);
		mShowNameET = findViewById(R.id.descriptions);

		// Must run before setViews, because setSettings reads mMaxChannel and fails if it is null.
		readSettings();

		BtnEdit = findViewById(R.id.edit);

		BtnOk = findViewById(R.id.back);
		BtnOk.setText(R.string.Okao);

		BtnCancel = findViewById(R.id.Cancel);
		BtnCancel.setText(R.string.BackBtnText);

		setViews();
		spinner = findViewById(R.id.spinner);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, model); 
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinner.setVisibility(View.VISIBLE);
		// In edit mode the connection type cannot be changed, so an existing record keeps its
		// mode.
		spinner.setEnabled(!isEdit);
		spinner.setAdapter(mAdapter);
		if (isEdit) {
			// A stored port of "-1" marks a record saved in spinner mode 1, so the spinner is
			// switched to it and the port and user rows are hidden.
			if ("-1".equals(StreamData.PORT)) {
				spinner.setSelection(1);
				port_table.setVisibility(View.GONE);
				username_table.setVisibility(View.GONE);
				tvnumber.setText(getString(R.string.series));
			}
			}
		
	}

	// Read the current device settings from StreamData
	private void readSettings() {
		mAddress = StreamData.ADDRESS;
		mPort = StreamData.PORT;
		mUserID = StreamData.USERID;
		mPassword = StreamData.PASSWORD;
		mShowName = StreamData.SHOWNAME;
		mMaxChannel = StreamData.MaxChannel;
	}

	// Fill the input fields with the stored settings
	private void setSettings() {
		mAddressET.setText(mAddress);
		mPortET.setText(mPort);
		mUserIDET.setText(mUserID);
		mPasswordET.setText(mPassword);
		mShowNameET.setText(mShowName);
		 
		// Any value other than 1, 4, 8 or 16 checks the 32-channel button. For example, both "32"
		// and "2" select rbtThreeTwo.
		if (mMaxChannel.equalsIgnoreCase("1")) {
			rbtOne.setChecked(true);
		} else if (mMaxChannel.equalsIgnoreCase("4")) {
			rbtFour.setChecked(true);
		} else if (mMaxChannel.equalsIgnoreCase("8")) {
			rbtEight.setChecked(true);
		} else if (mMaxChannel.equalsIgnoreCase("16")) {
			rbtSixteen.setChecked(true);
		}else{
			rbtThreeTwo.setChecked(true);
		}
	}

	private void setViews() {

		// With -1 only OK is shown, for a blank form. Any other value fills the fields and locks
		// them behind the Edit button.
		Param = getIntent().getIntExtra("Param", -1);
		if (Param == -1) {
			BtnEdit.setVisibility(View.GONE);
			BtnOk.setVisibility(View.VISIBLE);
		} else {

			BtnEdit.setVisibility(View.VISIBLE);
			BtnOk.setVisibility(View.GONE);
			setSettings();
			setEditReadOnly();
		}

		BtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit swaps Cancel to a handler that restores the stored record, and swaps OK to
				// ReadWriteListener, so saving keeps the screen open.
				setEditReadWrite();
				BtnEdit.setVisibility(View.GONE);

				BtnCancel.setText(R.string.Cancel);
				BtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// save() may have copied rejected input into the fields; read the stored record.
						Record record = StreamData.myHistoryRecList.get(Param);
						// After a successful save Param is 0 and the record sits at index 0, so
						// this lookup still finds the same record.
						mAddress = record.Address;
						mPort = record.Port;
						mUserID = record.UserName;
						mPassword = record.Password;
						mShowName = record.ShowName;
						mMaxChannel = record.MaxChannel;
						setSettings();
						setEditReadOnly();
						BtnEdit.setVisibility(View.VISIBLE);
						BtnCancel.setText(R.string.BackBtnText);
						BtnCancel.setOnClickListener(new CancelListener());
						BtnOk.setVisibility(View.GONE);
					}
				});

				BtnOk.setVisibility(View.VISIBLE);
				BtnOk.setOnClickListener(new ReadWriteListener());

			}
		});

		// This is the first OK handler, used when adding a record: it closes the screen only when
		// save() succeeds.
		BtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (save())
					finish();
			}
		});

		BtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	 
	/**
	 * Back closes the screen in every state, including unsaved edits.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Turning off focus and cursor, not just enabling or disabling, keeps the text readable while
	 * blocking input.
	 */
	private void setEditReadOnly() {
		mAddressET.setCursorVisible(false);
		mAddressET.setFocusable(false);
		mAddressET.setFocusableInTouchMode(false);
		mPortET.setCursorVisible(false);
		mPortET.setFocusable(false);
		mPortET.setFocusableInTouchMode(false);
		mUserIDET.setCursorVisible(false);
		mUserIDET.setFocusable(false);
		mUserIDET.setFocusableInTouchMode(false);
		mPasswordET.setCursorVisible(false);
		mPasswordET.setFocusable(false);
		mPasswordET.setFocusableInTouchMode(false);
		mShowNameET.setCursorVisible(false);
		mShowNameET.setFocusable(false);
		mShowNameET.setFocusableInTouchMode(false);

		rbtOne.setEnabled(false);
		rbtFour.setEnabled(false);
		rbtSixteen.setEnabled(false);
		rbtEight.setEnabled(false);
		rbtThreeTwo.setEnabled(false);

	}

	private void setEditReadWrite() {
		mAddressET.setCursorVisible(true);
		mAddressET.setFocusable(true);
		mAddressET.setFocusableInTouchMode(true);
		mPortET.setCursorVisible(true);
		mPortET.setFocusable(true);
		mPortET.setFocusableInTouchMode(true);
		mUserIDET.setCursorVisible(true);
		mUserIDET.setFocusable(true);
		mUserIDET.setFocusableInTouchMode(true);
		mPasswordET.setCursorVisible(true);
		mPasswordET.setFocusable(true);
		mPasswordET.setFocusableInTouchMode(true);
		mShowNameET.setCursorVisible(true);
		mShowNameET.setFocusable(true);
		mShowNameET.setFocusableInTouchMode(true);
		rbtOne.setEnabled(true);
		rbtFour.setEnabled(true);
		rbtSixteen.setEnabled(true);
		rbtEight.setEnabled(true);
		rbtThreeTwo.setEnabled(true);

		mShowNameET.requestFocus();
	}

	/**
	 * Copies the edited fields into every playback record whose address or show name equals the
	 * current trimmed field text or the record's address or show name before the edit.
	 */
	public void SynHistoryList(String address, String showName) {

		// address and showName are the record's values before the edit. Matching also on them lets
		// entries saved under the old name or address follow the change.
		for (int i = 0; i < StreamData.myPlaybacksRecList.size(); i++) {
			Record item = StreamData.myPlaybacksRecList.get(i);

			if (item.Address.equals(mAddressET.getText().toString().trim())
					|| item.ShowName.equals(mShowNameET.getText().toString()
							.trim())
					|| item.Address.equals(address) || item.ShowName.equals(showName)) {
				// Every field is trimmed here, while save() trims only address and port.
				// MaxChannel is not copied.
				item.ShowName = mShowNameET.getText().toString().trim();
				item.Address = mAddressET.getText().toString().trim();
				item.Port = mPortET.getText().toString().trim();
				item.UserName = mUserIDET.getText().toString().trim();
				item.Password = mPasswordET.getText().toString().trim();
				System.out.println("同步历史记录:" + item.Address);
			}

		}
	}

	/**
	 * Returns true only after the record is stored. Each failure shows a dialog, focuses the
	 * faulty field and returns false.
	 */
	private boolean save() {

		boolean ret = false;
		mAddress = mAddressET.getText().toString().trim();
		mPort = mPortET.getText().toString().trim();
		mUserID = mUserIDET.getText().toString();
		mPassword = mPasswordET.getText().toString();
		mShowName = mShowNameET.getText().toString();
		// Radio buttons map to channel strings. If none is checked, the value is "32".
		if (rbtOne.isChecked())
			mMaxChannel = "1";
		else if (rbtFour.isChecked())
			mMaxChannel = "4";
		else if (rbtEight.isChecked())
			mMaxChannel = "8";
		else if (rbtSixteen.isChecked())
			mMaxChannel = "16";
		else
			mMaxChannel = "32";

		try {

			// In mode 0 the port must parse as an int: "8080" passes, while "" or "80a" shows the
			// port error. Mode 1 forces "-1".
			if (spinner.getSelectedItemPosition() == 0) {
				if (mPort.length() == 0) {
					openOptionsDialog(getString(R.string.SettingPortErro));
					mPortET.requestFocus();
					return ret;
				} else
					Integer.parseInt(mPort);
			} else {
				mPort = "-1";

			}
		} catch (Exception e) {
			e.printStackTrace();
			openOptionsDialog(getString(R.string.SettingPortErro));
			mPortET.requestFocus();
			return ret;
		}
		// The show name is checked with trim(), but it is stored untrimmed.
		if (mShowName.trim().length() == 0) {
			openOptionsDialog(getString(R.string.SettingTitleErro));
			mShowNameET.requestFocus();

		} else if (mAddress.length() == 0) {
			openOptionsDialog(getString(R.string.SettingServerErro));
			mAddressET.requestFocus();
		}

		else {
			if (mPort.length() == 0) {
				if (spinner.getSelectedItemPosition() == 0) {
					openOptionsDialog(getString(R.string.SettingPortErro));
					mPortET.requestFocus();
					return ret;
				}
			} else {
				// In mode 1 the port is "-1", so this branch is reached, and a blank user ID gets
				// a fixed default.
				if (mUserID.trim().length() == 0)
					if (spinner.getSelectedItemPosition() == 1)
						mUserID = "genius";
			}
			// 添加历史记录
			if (Param == -1) {
				// Duplicate show names are rejected by an exact, case-sensitive comparison.
				for (int i = 0; i < StreamData.myHistoryRecList.size(); i++) {
					Record tmprecord = StreamData.myHistoryRecList.get(i);
					if (tmprecord.ShowName.equals(mShowName)) {
						openOptionsDialog(getString(R.string.SettingExistErro));
						mShowNameET.requestFocus();
						return ret;
					}
				}

				// The new id is the list size taken before insertion. For example, with 3 records
				// the id is 3 and the record goes to index 0.
				Record record = new Record(StreamData.myHistoryRecList.size(),
						mAddress, mPort, mShowName, mUserID, mPassword,
						mMaxChannel, "0");
				StreamData.myHistoryRecList.add(0, record);
				SaveRecord.saveRecordXml(StreamData.RecordXmlname,
						StreamData.myHistoryRecList);

			} else {
				for (int i = 0; i < StreamData.myHistoryRecList.size(); i++) {
					Record tmprecord = StreamData.myHistoryRecList.get(i);
					// The record being edited is skipped, so keeping its own name is allowed.
					if (tmprecord.ShowName.equals(mShowName) && i != Param) {
						openOptionsDialog(getString(R.string.SettingExistErro));
						mShowNameET.requestFocus();
						return ret;
					}
				}

				// The old address, port and name are taken before the fields are overwritten,
				// because the playback matching below needs them.
				Record tmprecord = StreamData.myHistoryRecList.get(Param);
				String address = tmprecord.getAd();
				String port = tmprecord.getPt();
				String showName = tmprecord.getSn();

				// Removing the record and adding it back at index 0 moves the edited record to the
				// front of the list.
				StreamData.myHistoryRecList.remove(Param);
				tmprecord.ShowName = mShowName;
				tmprecord.Address = mAddress;
				tmprecord.Port = mPort;
				tmprecord.UserName = mUserID;
				tmprecord.Password = mPassword;
				tmprecord.MaxChannel = mMaxChannel;

				// 同步当前通道
				if (StreamData.myPlaybacksRecList.size() > 0) {
					Record record = StreamData.myPlaybacksRecList.get(0);
					// The first playback entry is replaced only when all three old values match.
					// The replacement keeps its current channel and channel list.
					if (address.equals(record.getAd())
							&& port.equals(record.getPt())
							&& showName.equals(record.getSn())) {
						StreamData.myPlaybacksRecList.set(
								0,
								new Record(0, mAddress, mPort, mShowName,
										mUserID, mPassword, mMaxChannel, record
												.getCurrentC(), record
												.getChannels()));

						// The globals follow the edit so other screens read the new values.
						StreamData.ADDRESS = mAddress;
						StreamData.PORT = mPort;
						StreamData.USERID = mUserID;
						StreamData.PASSWORD = mPassword;
						StreamData.SHOWNAME = mShowName;
						StreamData.MaxChannel = mMaxChannel;
					}

				}
				StreamData.myHistoryRecList.add(0, tmprecord);
				// This keeps Param pointing at the record, which now sits at index 0.
				Param = 0;
				SaveRecord.saveRecordXml(StreamData.RecordXmlname,
						StreamData.myHistoryRecList);
				SynHistoryList(address, showName);
				SaveRecord.saveRecordXml(StreamData.PlaybacksXmlname,
						StreamData.myPlaybacksRecList);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * On success the screen returns to read-only view mode. On failure the fields stay editable.
	 */
	class ReadWriteListener implements Button.OnClickListener {
		public void onClick(View v) {

			if (save()) {
				BtnEdit.setVisibility(View.VISIBLE);
				BtnCancel.setText(R.string.BackBtnText);
				BtnCancel.setOnClickListener(new CancelListener());
				BtnOk.setVisibility(View.GONE);
				setEditReadOnly();
			}
		}
	}

	/**
	 * Restores the plain close behavior after an edit is saved or cancelled.
	 */
	class CancelListener implements Button.OnClickListener {
		public void onClick(View v) {
			try {

				finish();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class OnClickSpinner implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			

			if (position == 0) {
				port_table.setVisibility(View.VISIBLE);
				username_table.setVisibility(View.VISIBLE);
				tvnumber.setText(getString(R.string.address));
				Qr.setVisibility(View.GONE);
			} else if (position == 1) {
				port_table.setVisibility(View.GONE);
				username_table.setVisibility(View.GONE);
				Qr.setVisibility(View.VISIBLE);
				tvnumber.setText(getString(R.string.series));
				// Only the cached port changes here. save() rereads the field and sets "-1" itself
				// in mode 1.
				if(mPort.length()==0){
					mPort="-1";
				}
			}

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		 
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			
			// The scanner result is split on ";;". A single segment is taken as the address.
			String[] ret = data.getStringExtra("resultCode").split(";;");
			
			if (ret.length == 1) {
				mAddressET.setText(ret[0]);
			} else {
				for (int i = 0; i < ret.length; i++) {
					// Each segment is "key:value". For example, "devicename:Cam;;uuid:X1;;chn:8"
					// sets the name Cam and address X1 and checks the 8-channel button.
					String[] item = ret[i].split(":", -1);
					if ("devicename".equals(item[0])) {
						mShowNameET.setText(item[1]);
					} else if ("uuid".equals(item[0])) {
						mAddressET.setText(item[1]);
					} else if ("pwd".equals(item[0])) {
						mPasswordET.setText(item[1]);
					} else if ("chn".equals(item[0])) {
						
						try {
							// An unlisted number such as 2 leaves the selection unchanged. A
							// non-numeric value is caught and checks 16.
							if (Integer.valueOf(item[1]) == 1) {
								rbtOne.setChecked(true);
							} else if (Integer.valueOf(item[1]) == 4) {
								rbtFour.setChecked(true);
							} else if (Integer.valueOf(item[1]) == 8) {
								rbtEight.setChecked(true);
							} else if (Integer.valueOf(item[1]) == 16) {
								rbtSixteen.setChecked(true);
							}else if(Integer.valueOf(item[1]) == 32){
								rbtThreeTwo.setChecked(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							rbtSixteen.setChecked(true);
						}

					}
				}
			}
		}
	}

	/**
	 * Shows a message with an OK button that only dismisses it. Callers return right after, so the
	 * dialog is the only feedback.
	 */
	private void openOptionsDialog(String MessageTip) {
		new AlertDialog.Builder(Settings.this)
				.setTitle(R.string.message)
				.setMessage(MessageTip)
				.setPositiveButton(R.string.Okao,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

}
