/*
 * Static helpers that convert between bytes and other forms: lowercase hex encoding and decoding,
 * big-endian 8-byte long serialization, and splitting a long into two int halves or packing two
 * ints into one.
 */
package com.util.bytes;

public class ByteUtils
{
	static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	public static int lowInt( long l )
	{
		return (int)l;
	}

	public static int hexDecode( String p_source, byte[] p_dest, int sp, int dp, int count )
	{
		// Each output byte consumes two characters, so count is capped both by the character pairs
		// left after sp and by the room left after dp.
		int remainingChars = ( p_source.length() - sp ) >> 1;
		if ( count > remainingChars ) count = remainingChars;
		int remainingBytes = p_dest.length - dp;
		if ( count > remainingBytes ) count = remainingBytes;
		int actual = 0;
		for ( int i = 0; i < count; ++i )
		{
			byte b = 0;
			boolean isValid = true;
			for ( int j = 0; j < 2; ++j )
			{
				b <<= 4;
				char ch = p_source.charAt( sp++ );
				// Only digits and lowercase a to f are accepted; for source "0aZZff" and count 3,
				// "0a" writes 10, "ZZ" writes nothing and leaves dp in place, "ff" writes -1, and
				// 2 is returned.
				if ( 'a' <= ch && ch <= 'f' ) b |= ch - 'a' + 0xa;
				else if ( '0' <= ch && ch <= '9' ) b |= ch - '0';
				else isValid = false;
			}
			if ( isValid )
			{
				p_dest[dp++] = b;
				++actual;
			}
		}
		return actual;
	}

	public static long pack( int low, int high )
	{
		// Masking low prevents sign extension, so pack(-1, 0) gives 0xffffffffL rather than -1.
		return low & 0xffffffffL | (long)high << 32;
	}

	public static long readLong( byte[] b, int offset )
	{
		// Big-endian; the first byte needs no mask because shifting by 56 pushes its sign-extended
		// bits out.
		long result = ( (long)b[offset] << 56 ) | ( b[offset + 1] & 0xffL ) << 48 | ( b[offset + 2] & 0xffL ) << 40 | ( b[offset + 3] & 0xffL ) << 32;
		result |= ( b[offset + 4] & 0xffL ) << 24 | ( b[offset + 5] & 0xffL ) << 16 | ( b[offset + 6] & 0xffL ) << 8 | ( b[offset + 7] & 0xffL );
		return result;
	}

	public static String toHex( byte[] bytes, int offset, int length )
	{
	    StringBuilder hex = new StringBuilder();
	    for ( int b = 0; b < length; ++b )
	    {
	        // >> 4 sign-extends negative bytes, so & 0xf keeps only the high nibble.
	        hex.append( HEX_DIGITS[ bytes[ b + offset ] >> 4 &0xf ]);
	        hex.append( HEX_DIGITS[ bytes[ b + offset ] & 0xf
	        ]);
	    }
	    return hex.toString();
	}

	public static void writeLong( long v, byte[] b, int pos )
	{
		b[pos] = (byte)( v >>> 56 );
		b[pos + 1] = (byte)( ( v >>> 48 ) & 0xff );
		b[pos + 2] = (byte)( ( v >>> 40 ) & 0xff );
		b[pos + 3] = (byte)( ( v >>> 32 ) & 0xff );
		b[pos + 4] = (byte)( ( v >>> 24 ) & 0xff );
		b[pos + 5] = (byte)( ( v >>> 16 ) & 0xff );
		b[pos + 6] = (byte)( ( v >>> 8 ) & 0xff );
		b[pos + 7] = (byte)( v & 0xff );
	}

	public static int highInt( long l )
	{
		// The unsigned shift returns the upper 32 bits, and together with lowInt this undoes pack.
		return (int)( l >>> 32 );
	}
}
