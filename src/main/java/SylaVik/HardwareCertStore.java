package SylaVik;

/** The PFX (PKCS#12) store of store types 2 and 3, read through the JDK KeyStore. */
class HardwareCertStore extends DefaultCertStore {
}
