/**
 * STAND-IN for the device keystore: Robolectric has no "AndroidKeyStore" JCA provider, so this software
 * provider keeps AES keys in memory under their aliases. Installed by the start command's launcher and
 * by tests, never by the app's own code.
 */
package keystore;
import java.security.*; import java.security.cert.Certificate; import java.security.spec.AlgorithmParameterSpec;
import java.util.*; import javax.crypto.*; import java.io.*;
public final class FakeAndroidKeyStore extends Provider {
  /**
   * Keys are held only in memory, so unlike the device keystore, every key is gone when the
   * process ends.
   */
  static final Map<String, Key> KEYS = new java.util.concurrent.ConcurrentHashMap<>();
  public FakeAndroidKeyStore() { super("AndroidKeyStore", "1.0", "fake AndroidKeyStore");
    put("KeyStore.AndroidKeyStore", Store.class.getName()); put("KeyGenerator.AES", AesGen.class.getName()); }
  public static void install() { if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new FakeAndroidKeyStore()); }
  public static final class Store extends KeyStoreSpi {
    public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
      Key key = KEYS.get(alias); return key instanceof SecretKey ? new KeyStore.SecretKeyEntry((SecretKey) key) : null; }
    public Certificate[] engineGetCertificateChain(String alias) { return null; }
    public Certificate engineGetCertificate(String alias) { return null; }
    public Date engineGetCreationDate(String alias) { return new Date(); }
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(KEYS.keySet())); }
    public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    public int engineSize() { return KEYS.size(); }
    public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    public boolean engineIsCertificateEntry(String alias) { return false; }
    public String engineGetCertificateAlias(Certificate cert) { return null; }
    public void engineStore(OutputStream stream, char[] password) {}
    public void engineLoad(InputStream stream, char[] password) {}
  }
  public static final class AesGen extends KeyGeneratorSpi {
    private android.security.keystore.KeyGenParameterSpec spec;
    protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("need KeyGenParameterSpec"); }
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { spec = (android.security.keystore.KeyGenParameterSpec) params; }
    protected void engineInit(int keySize, SecureRandom random) { throw new UnsupportedOperationException(); }
    protected SecretKey engineGenerateKey() {
      // Only the spec's size and alias are read. Purposes, modes, paddings and authentication
      // rules, which the device keystore enforces, are ignored. Also, getEncoded gives the key
      // bytes here, where a device key gives null.
      try { KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE"); generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256); SecretKey key = generator.generateKey(); KEYS.put(spec.getKeystoreAlias(), key); return key; }
      catch (GeneralSecurityException e) { throw new ProviderException(e); } }
  }
}
