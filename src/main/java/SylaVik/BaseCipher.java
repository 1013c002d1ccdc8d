package SylaVik;

/** Base of the cipher helpers. */
class BaseCipher {
}
