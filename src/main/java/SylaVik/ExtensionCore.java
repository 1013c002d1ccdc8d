package SylaVik;

/** Base of certificate extension objects. */
class ExtensionCore {
}
