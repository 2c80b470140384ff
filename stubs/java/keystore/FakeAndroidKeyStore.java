/**
 * STAND-IN for the device keystore: Robolectric has no "AndroidKeyStore" JCA provider, so this software
 * provider keeps AES keys in memory under their aliases. Installed by the start command's launcher and
 * by tests, never by the app's own code.
 */
package keystore;
import java.security.*; import java.security.cert.Certificate; import java.security.spec.AlgorithmParameterSpec;
import java.util.*; import javax.crypto.*; import java.io.*;
public final class FakeAndroidKeyStore extends Provider {
  static final Map<String, Key> KEYS = new java.util.concurrent.ConcurrentHashMap<>();
  public FakeAndroidKeyStore() { super("AndroidKeyStore", "1.0", "fake AndroidKeyStore");
    put("KeyStore.AndroidKeyStore", Store.class.getName()); put("KeyGenerator.AES", AesGen.class.getName()); }
  public static void install() { if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new FakeAndroidKeyStore()); }
  public static final class Store extends KeyStoreSpi {
    public Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
    public KeyStore.Entry engineGetEntry(String a, KeyStore.ProtectionParameter p) {
      Key k = KEYS.get(a); return k instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) k) : null; }
    public Certificate[] engineGetCertificateChain(String a) { return null; }
    public Certificate engineGetCertificate(String a) { return null; }
    public Date engineGetCreationDate(String a) { return new Date(); }
    public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
    public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
    public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
    public void engineDeleteEntry(String a) { KEYS.remove(a); }
    public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(KEYS.keySet())); }
    public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
    public int engineSize() { return KEYS.size(); }
    public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
    public boolean engineIsCertificateEntry(String a) { return false; }
    public String engineGetCertificateAlias(Certificate c) { return null; }
    public void engineStore(OutputStream o, char[] p) {}
    public void engineLoad(InputStream i, char[] p) {}
  }
  public static final class AesGen extends KeyGeneratorSpi {
    private android.security.keystore.KeyGenParameterSpec spec;
    protected void engineInit(SecureRandom r) { throw new UnsupportedOperationException("need KeyGenParameterSpec"); }
    protected void engineInit(AlgorithmParameterSpec p, SecureRandom r) { spec = (android.security.keystore.KeyGenParameterSpec) p; }
    protected void engineInit(int n, SecureRandom r) { throw new UnsupportedOperationException(); }
    protected SecretKey engineGenerateKey() {
      try { KeyGenerator g = KeyGenerator.getInstance("AES", "SunJCE"); g.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256); SecretKey k = g.generateKey(); KEYS.put(spec.getKeystoreAlias(), k); return k; }
      catch (GeneralSecurityException e) { throw new ProviderException(e); } }
  }
}
