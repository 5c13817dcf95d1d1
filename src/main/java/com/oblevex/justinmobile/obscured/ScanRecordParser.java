package com.oblevex.justinmobile.obscured;

import android.util.SparseArray;

import java.util.Arrays;

/**
 * One AD structure of a BLE scan record: its type and its data.
 */
final class ScanRecordParser
{
	private final int type;
	private final byte[] data;

	private ScanRecordParser(int type, byte[] data)
	{
		this.type = type;
		this.data = data;
	}

	/**
	 * Splits a scan record into its AD structures, keyed by AD type; parsing stops at a zero length
	 * or at a structure that runs past the record.
	 */
	static SparseArray<ScanRecordParser> parse(byte[] scanRecord)
	{
		SparseArray<ScanRecordParser> records = new SparseArray<ScanRecordParser>();
		int position = 0;
		while (scanRecord != null && position < scanRecord.length)
		{
			// Masked to 0..255, since a length byte above 0x7F would otherwise be negative.
			int length = scanRecord[position] & 0xFF;
			// The length counts the type byte and the data but not itself. For example, 02 01 06
			// is type 0x01 with data 06, and the next structure starts at position 3.
			if (length == 0 || position + 1 + length > scanRecord.length)
			{
				break;
			}
			int type = scanRecord[position + 1] & 0xFF;
			byte[] data = Arrays.copyOfRange(scanRecord, position + 2, position + 1 + length);
			// A repeated AD type replaces the earlier structure, so only the last one is kept.
			records.put(type, new ScanRecordParser(type, data));
			position += 1 + length;
		}
		return records;
	}

	/**
	 * The UUID bytes of a service UUID list, as advertised.
	 */
	static byte[] getUuid(ScanRecordParser record)
	{
		return record.data;
	}

	/**
	 * The signed power level of a TX power record.
	 */
	static int getTxPower(ScanRecordParser record)
	{
		// Read as a signed byte, so 0xF4 gives -12 dBm.
		return record.data.length > 0 ? record.data[0] : 0;
	}

	/**
	 * The packet a manufacturer data record carries, or null when it is too short to be one.
	 */
	static Packet getPacket(ScanRecordParser record)
	{
		return record.data.length < 5 ? null : new Packet(record.data);
	}

	@Override
	public String toString()
	{
		return String.format("%02X:%s", type, ByteArrays.toHex(data));
	}
}
