/*
 * Turns a whole record list into one XML document and writes it to an app-private file. The
 * document has a Records root with one Record element per list entry, and each field becomes an
 * attribute. The document is written to the file named fileName through StreamData.mContext, so
 * that context must be set before the call. MODE_PRIVATE without append replaces any earlier
 * content, so every call rewrites the full list. Any exception is only printed, and the caller
 * gets no sign of failure.
 */
package com.Pelrolix.Pelrolix.Device;

import android.content.Context;
import android.util.Xml;

import com.Pelrolix.Pelrolix.StreamData;

import org.xmlpull.v1.XmlSerializer;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes a record list as XML to the app's private file of the given name.
 */
public class SaveRecord {

	public static void saveRecordXml(String fileName, ArrayList<Record> list) {
		try {
			OutputStream out = StreamData.mContext.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// The true argument writes a standalone="yes" declaration after the UTF-8 encoding.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "Records");
			// Elements follow list order, so a record's position in the file matches its index in
			// the list. The tests read records back by that position.
			for (Record record : list) {
				serializer.startTag(null, "Record");
				serializer.attribute(null, "id", String.valueOf(record.id));
				serializer.attribute(null, "Address", record.Address);
				serializer.attribute(null, "Port", record.Port);
				serializer.attribute(null, "ShowName", record.ShowName);
				serializer.attribute(null, "UserName", record.UserName);
				serializer.attribute(null, "Password", record.Password);
				serializer.attribute(null, "MaxChannel", record.MaxChannel);
				serializer.attribute(null, "CurrentChannel", record.CurrentChannel);
				serializer.attribute(null, "Channels", record.Channels);
				serializer.endTag(null, "Record");
			}
			serializer.endTag(null, "Records");
			serializer.endDocument();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
