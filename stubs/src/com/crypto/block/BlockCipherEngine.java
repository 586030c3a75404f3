/*
 * Stand-in for the outside Blowfish library the app used ("BlowFishECB" in AbstractRequest):
 * Blowfish in ECB mode over whole 8-byte blocks, keyed by a byte array. It hands the work on to
 * the JDK's Blowfish cipher.
 */
package com.crypto.block;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BlockCipherEngine {
	private final SecretKeySpec key;

	public BlockCipherEngine(byte[] key) {
		this.key = new SecretKeySpec(key, "Blowfish");
	}

	public void encrypt(byte[] in, byte[] out) {
		run(Cipher.ENCRYPT_MODE, in, out);
	}

	public void decrypt(byte[] in, byte[] out) {
		run(Cipher.DECRYPT_MODE, in, out);
	}

	/** Only whole blocks are processed; a trailing partial block is left as it is in out. */
	private void run(int mode, byte[] in, byte[] out) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			cipher.init(mode, key);
			cipher.doFinal(in, 0, in.length - in.length % 8, out, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
