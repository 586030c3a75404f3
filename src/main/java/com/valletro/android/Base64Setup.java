package com.valletro.android;

import android.util.Base64;

import com.valletro.stream.Base64Codec;

public class Base64Setup
{
	public static void install()
	{
		// Replaces the shared Base64Codec instance with the Android-backed encoder.
		Base64Codec.setInstance( new Base64Encoder() );
	}
	
	/**
	 * {@link Base64Codec} implementation backed by Android's {@link Base64}.
	 */
	private static class Base64Encoder extends Base64Codec
	{
	
		  /**
		   * Encodes the bytes with Android's Base64 in its default mode.
		   */
		  @Override protected byte[] encodeBytes( byte[] byteSeq )
		  {
		    // DEFAULT mode pads the output and inserts line breaks.
		    return Base64.encode( byteSeq, Base64.DEFAULT );
		  }
	}


}
