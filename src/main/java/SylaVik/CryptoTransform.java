package SylaVik;

/** CipherTransform under the name its callers use. */
interface CryptoTransform extends CipherTransform {
}
