/*
 * Encrypts and decrypts files and streams with AES, using a 128-bit key derived from a
 * caller-supplied byte array. Every entry point passes that array through generateKey. That method
 * seeds a SHA1PRNG generator with the array before drawing any key bits, so that encrypt and
 * decrypt derive the same key from the same password. The file methods copy all data through a
 * cipher stream. The stream methods only wrap the caller's stream and leave reading, writing and
 * closing to the caller.
 */
package com.evnoza.utilities;

import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

    public static byte[] generateKey(final byte[] password) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        // From API 17 the generator is requested explicitly from the provider named "Crypto";
        // earlier releases use the default SHA1PRNG provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        // Seeding before the generator has produced any bytes is what ties the key to the
        // password. kgen.init then draws the 128 key bits from this generator.
        sr.setSeed(password);
        kgen.init(128, sr); 
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    public static void encrypt(final File in, final File out, final byte[] keyData) throws Exception {

        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);

        SecretKeySpec sks = new SecretKeySpec(generateKey(keyData), "AES");

        // Create cipher
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);

        // Wrap the output stream
        CipherOutputStream cos = new CipherOutputStream(fos, cipher);
        // Write bytes
        int b;
        // The buffer is one cipher block, which is 16 bytes for AES, so the file is read 16 bytes
        // at a time.
        byte[] d = new byte[cipher.getBlockSize()];
        
      
        while ((b = fis.read(d)) != -1) {
            cos.write(d, 0, b);
        }

        // Flush and close streams.
        cos.flush();
        // Closing the cipher stream writes the final padded block and also closes the output file.
        cos.close();
        fis.close();
    }

    public static void decrypt(final File in, final File out, final byte[] keyData) throws Exception {

        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);

        SecretKeySpec sks = new SecretKeySpec(generateKey(keyData), "AES");

        // Create cipher
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);

        // Wrap the input stream
        CipherInputStream cis = new CipherInputStream(fis, cipher);
        // Write bytes
        int b;
        byte[] d = new byte[cipher.getBlockSize()];
        while ((b = cis.read(d)) != -1) {
            fos.write(d, 0, b);
        }

        // Flush and close streams.
        fos.flush();
        fos.close();
        // Closing the cipher stream also closes the input file.
        cis.close();
    }
    
    /**
     * The caller must close the returned stream so the final block is written. Closing it also
     * closes out.
     */
    public static OutputStream encrypt(OutputStream out, final byte[] keyData) throws Exception {
        SecretKeySpec sks = new SecretKeySpec(generateKey(keyData), "AES");

        // Create cipher
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);

        // Wrap the output stream
        return new CipherOutputStream(out, cipher);
    }

    public static InputStream decrypt(InputStream in, final byte[] keyData) throws Exception {

        SecretKeySpec sks = new SecretKeySpec(generateKey(keyData), "AES");

        // Create cipher
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);

        // Wrap the input stream
	    return new CipherInputStream(in, cipher);
    }    
    
}
