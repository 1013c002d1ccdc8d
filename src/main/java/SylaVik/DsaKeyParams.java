package SylaVik;

/** KeyBlob under the name its callers use. */
class DsaKeyParams extends KeyBlob {
}
