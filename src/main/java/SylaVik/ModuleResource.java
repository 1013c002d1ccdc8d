package SylaVik;

/** A resource found in a plug-in module. */
interface ModuleResource {
}
