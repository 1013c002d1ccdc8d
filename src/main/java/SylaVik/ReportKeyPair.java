package SylaVik;

/**
 * A structure of three ASN.1 fields encoded as one sequence.
 */

class ReportKeyPair extends ContentInfo
{


}
