package SylaVik;

/** KeyBlob under the name its callers use. */
class KeyComponents extends KeyBlob {
}
