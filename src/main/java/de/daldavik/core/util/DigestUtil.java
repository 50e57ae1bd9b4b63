/*
 * Encrypts and decrypts byte arrays in one step through a shared path: both public methods call
 * crypt, which gets the cipher for the transformation string, builds its key from the pass phrase
 * with key and keyAlgorithm, and runs doFinal over all the data. No state is kept between calls,
 * so the key is derived again on each call.
 */
package de.daldavik.core.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of small values with a key derived from a pass phrase: the key bytes are the
 * first bytes of the SHA-256 digest of the phrase, as many as the algorithm's key has (DES 8,
 * TripleDES/DESede 24, others 16).
 */
public final class DigestUtil
{
  private DigestUtil()
  {
  }

  public static byte[] encryptSymetric(String algorithm, String passPhrase, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
  {
    return(crypt(Cipher.ENCRYPT_MODE,algorithm,passPhrase,data));
  }

  public static byte[] decryptSymetric(String algorithm, String passPhrase, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
  {
    return(crypt(Cipher.DECRYPT_MODE,algorithm,passPhrase,data));
  }

  private static byte[] crypt(int mode, String algorithm, String passPhrase, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
  {
    Cipher cipher = Cipher.getInstance(algorithm);
    cipher.init(mode,new SecretKeySpec(key(algorithm,passPhrase),keyAlgorithm(algorithm)));
    return(cipher.doFinal(data));
  }

  private static String keyAlgorithm(String algorithm)
  {
    // Only the part before the first slash names the key algorithm, with case folded, so
    // "aes/ECB/PKCS5Padding" gives "AES".
    String name = algorithm.split("/")[0].toUpperCase(Locale.ROOT);
    return(name.equals("TRIPLEDES") ? "DESede" : name);
  }

  private static byte[] key(String algorithm, String passPhrase) throws NoSuchAlgorithmException
  {
    String name = keyAlgorithm(algorithm).toUpperCase(Locale.ROOT);
    // For "TripleDES/ECB/NoPadding", keyAlgorithm gives "DESede", upper-cased here to "DESEDE", so
    // 24 bytes; for "Blowfish" the length is 16.
    int length = name.equals("DESEDE") ? 24 : name.equals("DES") ? 8 : 16;
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes(StandardCharsets.UTF_8));
    // The SHA-256 digest has 32 bytes and every length above is smaller, so copyOf only cuts it
    // short.
    return(Arrays.copyOf(digest,length));
  }
}
