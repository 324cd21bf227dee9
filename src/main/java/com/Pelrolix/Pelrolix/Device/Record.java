/*
 * Holds one saved device's connection settings as public fields, nearly all of them text,
 * including port and channel counts. The eight-argument constructor passes an empty Channels to
 * the nine-argument one, which sets every field. The getters only read fields. SaveRecord writes
 * all nine fields as attributes of one XML element, so a field added here is not saved unless it
 * is added there too.
 */
package com.Pelrolix.Pelrolix.Device;

/**
 * One saved device connection, as kept in the history and playback lists.
 */
public class Record {
	public int id;
	public String Address;
	public String Port;
	public String ShowName;
	public String UserName;
	public String Password;
	public String MaxChannel;
	public String CurrentChannel;
	public String Channels;

	public Record(int id, String Address, String Port, String ShowName,
			String UserName, String Password, String MaxChannel,
			String CurrentChannel) {
		// Channels is given as an empty string, not null, so records built without channel data
		// still carry a value.
		this(id, Address, Port, ShowName, UserName, Password, MaxChannel,
				CurrentChannel, "");
	}

	public Record(int id, String Address, String Port, String ShowName,
			String UserName, String Password, String MaxChannel,
			String CurrentChannel, String Channels) {
		// id is the only numeric field. SaveRecord writes it as decimal text.
		this.id = id;
		this.Address = Address;
		this.Port = Port;
		this.ShowName = ShowName;
		this.UserName = UserName;
		this.Password = Password;
		this.MaxChannel = MaxChannel;
		this.CurrentChannel = CurrentChannel;
		this.Channels = Channels;
	}

	public String getAd() {
		return Address;
	}

	public String getPt() {
		return Port;
	}

	public String getSn() {
		return ShowName;
	}

	public String getCurrentC() {
		return CurrentChannel;
	}

	public String getChannels() {
		return Channels;
	}
}
