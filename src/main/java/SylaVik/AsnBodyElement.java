package SylaVik;

/** The second element of a two-element sequence (any tag). */
class AsnBodyElement extends AsnElement {
}
