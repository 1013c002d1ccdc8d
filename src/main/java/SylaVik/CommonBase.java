package SylaVik;

/** Common base of the library objects. */
class CommonBase {
}
