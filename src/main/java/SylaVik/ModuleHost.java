package SylaVik;

/** The application that loads plug-in modules. */
interface ModuleHost {
}
