/*
 * Turns license properties into an encrypted Base64 string and back. An instance holds one
 * encrypted byte array, filled by encrypting plain bytes or a Properties table, or by loading
 * existing ciphertext or its Base64 form, and read back by decrypting to bytes or Properties. The
 * static writeLicenseString and readLicenseString wrap that round trip around a LicenseElement,
 * storing owner and plugin target under reserved keys. Every instance builds the same fixed key,
 * so any instance can decrypt what another produced.
 */
package com.vmware.o11n.model.license;

import ch.dunes.login.Base64;
import ch.dunes.model.license.LicenseElement;
import ch.dunes.util.ServerModeCheckerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Class use to create and read a license.
 * <p />
 * 
 * This class use a "secret" password to encrypt and decrypt a license, and rely on
 * the ch.dunes.login.Base64 class.
 * 
 * @deprecated
 */
@Deprecated
public class GenericLicenseManager {

    /**
     * Reserved property keys under which the owner and plugin target are stored inside the
     * encrypted table; readLicenseString removes them again.
     */
    public final static String  KEY_OWNER          = "_DunesOwner";
    public final static String  KEY_PLUGIN         = "_DunesPlugin";

    public final static String  SECTION_START      = "LICENSE";
    public final static String  SECTION_KEY_START  = "-----BEGIN LICENSE KEY-----";
    public final static String  SECTION_KEY_END    = "-----END LICENSE KEY-----";
    public final static String  SECTION_INFO_START = "-----BEGIN LICENSE INFO-----";
    public final static String  SECTION_INFO_END   = "-----END LICENSE INFO-----";

    public final static byte    LF                 = '\n';

    /**
     * Matches a single character of the Base64 alphabet, including the = padding, not a whole
     * string.
     */
    protected static final Pattern  BASE64_REGEXP  = Pattern.compile("[A-Za-z0-9+/=]");

    /**
     * Ciphertext currently held; null until one of the init or set methods supplies data.
     */
    private byte[] encryptedDatas;
    private byte[] password;

    public GenericLicenseManager() {
        // create default password, padded to the 8 bytes a DES key needs
        String pwd = "CHANGE";
        // DESKeySpec rejects key material shorter than 8 bytes, so the seed is padded with
        // underscores; a 6-character seed gets two, giving exactly 8.
        while (pwd.length() < 8) {
            pwd += "_";
        }
        password = pwd.getBytes();
    }

    /**
     * Specifies the binary encrypted data
     * 
     * @param datas
     */
    public void initWithEncryptedData(byte[] datas) {
        // Stores the caller's array itself, so later changes to it alter the held ciphertext; no
        // decryption is attempted until getLicenseData.
        encryptedDatas = datas;
    };

    public void initWithBase64EncryptedData(String base64) {
        // Null clears the held ciphertext instead of failing, so getLicenseData and
        // getBase64EncryptedData then return null.
        if (base64 != null) {
            encryptedDatas = Base64.decode(base64.toCharArray());
        } else {
            encryptedDatas = null;
        }
    }

    public byte[] getEncryptedData() {
        return encryptedDatas;
    }

    public String getBase64EncryptedData() {
        // Returns null rather than an empty string when nothing is held.
        if (encryptedDatas != null)
            return new String(Base64.encode(encryptedDatas));
        else
            return null;
    }

    /**
     * Encrypts with a fresh cipher and replaces the held ciphertext. PKCS5 padding rounds up to
     * the next multiple of 8, so 20 plaintext bytes give 24, and 16 also give 24 because a full
     * padding block is added. A null argument leaves the previous ciphertext untouched.
     */
    public void setLicenseData(byte[] datas) throws ServerModeCheckerException {
        if (datas != null) {
            try {
                Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
                encryptedDatas = cipher.doFinal(datas);
            } catch (Exception ex) {
                // Every encryption failure, from key setup to doFinal, becomes one
                // ServerModeCheckerException that carries only the cause's message.
                throw new ServerModeCheckerException("Unable to decode license datas, reason : " + ex.getMessage());
            }
        }
    }

    public byte[] getLicenseData() throws ServerModeCheckerException {
        if (encryptedDatas != null) {
            try {
                Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
                return cipher.doFinal(encryptedDatas);
            } catch (BadPaddingException ex) {
                // With PKCS5 padding, a wrong key usually shows up as invalid padding, which is
                // why this case is reported as a password problem.
                throw new ServerModeCheckerException("Bad decoder password");
            } catch (IllegalBlockSizeException ex) {
                // Raised when the ciphertext length is not a multiple of the 8-byte DES block, for
                // example a Base64 string that decodes to 23 bytes.
                throw new ServerModeCheckerException("Bad license data");
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ServerModeCheckerException("Unable to decode license datas, reason : " + ex.getMessage());
            }
        } else {
            return null;
        }
    }

    private Cipher createCipher(int mode) throws InvalidKeyException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // create the cypher
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
        // Key and cipher are rebuilt on every call rather than cached, so each encrypt or decrypt
        // pays for the full setup.
        KeySpec keySpec = new DESKeySpec(password);
        SecretKey key = skf.generateSecret(keySpec);
        // create an instance of cipher
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // initialize the cipher with the key
        cipher.init(mode, key);
        return cipher;
    }

    /**
     * Convert the specified properties to an encrypted byte stream (use the
     * array form of the 'key=value' (java style)
     * 
     * @param table
     */
    public void setProperties(Properties table) throws ServerModeCheckerException, IOException {
        // A null table is ignored. Properties.store always writes a timestamp comment line first,
        // so encrypting the same table at different times yields different ciphertext that still
        // decrypts to equal properties.
        if (table != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            table.store(output, null);
            setLicenseData(output.toByteArray());
        }
    }

    /**
     * Read properties from an encrypted datas.
     * 
     * @return The properties extracted from the datas.
     */
    public Properties getProperties() throws ServerModeCheckerException, IOException {
        // Requires held ciphertext: with none, getLicenseData returns null and the
        // ByteArrayInputStream constructor throws NullPointerException. The decrypted bytes are
        // parsed in the key=value format that setProperties stored, and the timestamp comment is
        // skipped on load.
        ByteArrayInputStream input = new ByteArrayInputStream(getLicenseData());
        Properties table = new Properties();
        table.load(input);
        return table;
    }

    /**
     * Refuses an element that already has a license string or lacks an owner, so an existing
     * license is never re-encrypted over.
     */
    public static void writeLicenseString(LicenseElement element) throws ServerModeCheckerException, IOException {
        if (element.getLicenseString() != null) {
            throw new ServerModeCheckerException("License String already set !");
        }
        if (element.getOwner() == null) {
            throw new ServerModeCheckerException("Owner nor set !");
        }
        Properties prop = new Properties();
        prop.setProperty(KEY_OWNER, element.getOwner());
        if (element.getPluginTarget() != null) {
            prop.setProperty(KEY_PLUGIN, element.getPluginTarget());
        }
        // Extra properties are copied after the reserved keys, so an extra entry with the same
        // name as KEY_OWNER or KEY_PLUGIN replaces the owner or target value inside the license.
        Properties moreInfo = element.getProperties();
        if (moreInfo != null) {
            Enumeration keys = moreInfo.keys();
            while (keys.hasMoreElements()) {
                // Keys are cast to String, so a table holding any other key type fails here with
                // ClassCastException.
                String k = (String) keys.nextElement();
                String v = moreInfo.getProperty(k);
                prop.put(k, v);
            }
        }
        GenericLicenseManager generator = new GenericLicenseManager();
        generator.setProperties(prop);
        String b64Data = generator.getBase64EncryptedData();
        // The license string is set only after encryption succeeds, and the description only after
        // that, so a failure leaves both unset.
        element.setLicenseString(b64Data);
        // Create license description
        generateDescriprion(element);
    }

    /**
     * Overwrites any existing description with lines taken from the element itself, not from
     * decrypted data. For example, owner A, target B and one property max-vm=55 give the lines
     * "License owner : A", "Target : B" and "max-vm : 55". Extra lines follow Hashtable
     * enumeration order, which is not insertion order.
     */
    public static void generateDescriprion(LicenseElement element) {
        StringBuffer info = new StringBuffer("License owner : " + element.getOwner() + "");
        if (element.getPluginTarget() != null) {
            info.append("\nTarget : " + element.getPluginTarget());
        }
        Properties moreInfo = element.getProperties();
        if (moreInfo != null) {
            Enumeration keys = moreInfo.keys();
            while (keys.hasMoreElements()) {
                String k = (String) keys.nextElement();
                String v = moreInfo.getProperty(k);
                info.append("\n" + k + " : " + v);
            }
        }
        element.setLicenseDescription(info.toString());
    }

    /**
     * Decrypts the license string and sets the element's properties to everything except the
     * reserved owner and plugin keys; the element's own owner and target fields are not set from
     * the decrypted data.
     */
    public static void readLicenseString(LicenseElement element) throws ServerModeCheckerException, IOException {
        if (element.getLicenseString() == null) {
            throw new ServerModeCheckerException("License String not set !");
        }
        GenericLicenseManager generator = new GenericLicenseManager();
        generator.initWithBase64EncryptedData(element.getLicenseString());
        Properties prop = generator.getProperties();
        // Extract effective informations
        Properties effectives = new Properties();
        effectives.putAll(prop);
        // Remove 'owner' key
        effectives.remove(KEY_OWNER);
        // Remove 'plugin' key
        effectives.remove(KEY_PLUGIN);
        element.setProperties(effectives);
        // Create description if unset
        if (element.getLicenseDescription() == null) {
            generateDescriprion(element);
        }
    }

    /**
     * Runs a manual round trip through Base64, the raw cipher and Properties, then writes two full
     * license elements to an XML file and reads them back, printing each stage and the number of
     * licenses found.
     */
    public static void main(String[] args) {
        try {
            // Add Security Providers that are used in this test
            try {
                // The provider is loaded by name so the class compiles without it; any failure is
                // only printed, and the DES cipher then comes from the providers already
                // installed.
                Class clazz = Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
                if (clazz != null) {
                    Provider bouncyCastleProvider = (Provider) clazz.newInstance();
                    Security.addProvider(bouncyCastleProvider);
                }
            } catch (Exception e) {
                System.err.println("Unable to add class 'org.bouncycastle.jce.provider.BouncyCastleProvider' "
                        + "as a Security provider, reason : " + e.getMessage());
            }

            // Base64 test
            String bType = new String(Base64.encode("simple test with a large value of elements".getBytes()));
            String result = new String(Base64.decode(bType.toCharArray()));
            System.out.println(result);

            // Cipher test
            GenericLicenseManager generator = new GenericLicenseManager();
            generator.setLicenseData("this is a simple string encoded with a cipher and more".getBytes());
            String encrypted = generator.getBase64EncryptedData();
            System.out.println("1) " + encrypted);
            // Now decode all
            GenericLicenseManager dataGenerator = new GenericLicenseManager();
            dataGenerator.initWithBase64EncryptedData(encrypted);
            System.out.println("" + new String(dataGenerator.getLicenseData()));

            // Property test
            Properties table = new Properties();
            table.setProperty("max-cpu", "100");
            table.setProperty("use-wsx", "true");
            GenericLicenseManager propertyGenerator = new GenericLicenseManager();
            propertyGenerator.setProperties(table);
            String propertiesEncrypted = propertyGenerator.getBase64EncryptedData();
            System.out.println("2) " + propertiesEncrypted);
            // Now decode all
            GenericLicenseManager propertyReader = new GenericLicenseManager();
            propertyReader.initWithBase64EncryptedData(propertiesEncrypted);
            Properties readProperties = propertyReader.getProperties();
            Enumeration keys = readProperties.keys();
            while (keys.hasMoreElements()) {
                String k = (String) keys.nextElement();
                String v = readProperties.getProperty(k);
                System.out.println(k + "==" + v);
            }

            // Test the entire license management
            Collection<LicenseElement> licenses = new Vector<LicenseElement>();
            // WRITE
            System.out.println("License element test (WRITE)");
            // License 1 : for plugin Test
            LicenseElement testLicense = new LicenseElement();
            testLicense.setOwner("ExampleTest");
            testLicense.setPluginTarget("VMware");
            Properties moreProperties = new Properties();
            moreProperties.setProperty("max-vm", "55");
            moreProperties.setProperty("test", "true");
            testLicense.setProperties(moreProperties);
            licenses.add(testLicense);
            // License 2 : for vso Server
            LicenseElement systemLicense = new LicenseElement();
            systemLicense.setOwner("ExampleTest");
            systemLicense.setPluginTarget("VSO Server");
            Properties systemProperties = System.getProperties();
            systemLicense.setProperties(systemProperties);
            licenses.add(systemLicense);
            // pre-create license
            GenericLicenseManager.writeLicenseString(systemLicense);
            GenericLicenseManager.writeLicenseString(testLicense);
            // write license to a file
            XmlLicenseFileWriter writer = new XmlLicenseFileWriter(licenses);
            writer.saveToFile(new File("C:/temp/zlicense.xml"));
            // READ
            System.out.println("License element test (READ)");
            // read again and write to console
            XmlLicenseFileReader reader = new XmlLicenseFileReader();
            reader.parseWithPath("C:/temp/zlicense.xml");
            Collection<LicenseElement> elements = reader.getLicenseElements();
            System.out.println("Found " + elements.size() + " license(s)");
        } catch (ServerModeCheckerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
