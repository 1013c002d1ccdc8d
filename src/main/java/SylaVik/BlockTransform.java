package SylaVik;

/** CipherTransform under the name its callers use. */
interface BlockTransform extends CryptoTransform {
}
