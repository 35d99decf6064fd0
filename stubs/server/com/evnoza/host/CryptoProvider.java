// The device's part, not the app's: Android devices of SDK 17 to 27 carry a security provider
// named "Crypto" with SecureRandom SHA1PRNG, which gives the same bytes for the same seed when it
// is seeded before its first use. SDK 35 has none; this stand-in hands that work on to the
// JDK's own SHA1PRNG, which behaves the same way. Device.start() installs it.
package com.evnoza.host;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public final class CryptoProvider extends Provider {

	public CryptoProvider() {
		super("Crypto", "1.0", "The device's SHA1PRNG, handed on to the JDK's");
		put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
	}

	public static final class Sha1Prng extends SecureRandomSpi {
		private final SecureRandom random;

		public Sha1Prng() throws GeneralSecurityException {
			random = SecureRandom.getInstance("SHA1PRNG", "SUN");
		}

		@Override
		protected void engineSetSeed(byte[] seed) {
			random.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			random.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return random.generateSeed(numBytes);
		}
	}
}
