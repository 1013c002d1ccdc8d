package SylaVik;

/** The first element of a two-element sequence (any tag). */
class AsnHeaderElement extends AsnElement {
}
