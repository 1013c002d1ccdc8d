package SylaVik;

/** Base of the library components. */
class BasicComponent {
}
