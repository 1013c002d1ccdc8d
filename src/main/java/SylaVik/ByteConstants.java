package SylaVik;

/** ByteArrays under the name its callers use. */
class ByteConstants extends ByteArrays {
}
