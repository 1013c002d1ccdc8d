package SylaVik;

/** Base of the block cipher engines. */
class BlockCipher {
}
