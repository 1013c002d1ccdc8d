package SylaVik;

/**
 * A structure of three ASN.1 fields encoded as one sequence.
 */

class ReportKeyPair extends ContentInfo
{

hla_placeholder_removed_marker_do_not_use inputs;

}
