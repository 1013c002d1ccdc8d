/*
 * Checks key data against optional type, name, address and digest criteria and reports a match by
 * setting abort[0] to true. Each call first records the data and its type, name and address,
 * before any check runs.
 */
package SylaVik;

public class ContentMatcher implements KeyDataListener {

    private StringBuffer sb = new StringBuffer();

    private byte[] data;

    private String matchName = "";
    private String matchAddress = "";
    private String matchType = "";
    private String matchDigest = "";

    private String currentName = "";
    private String currentAddress = "";
    private String currentType = "";
    private String lastMatch = "";

    public void reset() {
        sb = new StringBuffer();
    }

    public void handleKeyData(byte[] data, String type, String name, String address, boolean[] abort) {
        this.data = data;
        this.currentType = type;
        this.currentName = name;
        this.currentAddress = address;

        // If abort is already set, the call ends here, after the fields above have been updated.
        if (abort[0]) {
            return;
        }

        // When every criterion is empty, nothing counts as a match and abort is left unchanged.
        if (matchName.length() != 0 || matchAddress.length() != 0 || matchType.length() != 0
                || matchDigest.length() != 0) {
            if (matchType.length() != 0 && !matchType.equals(type)) {
                return;
            }
            if (matchName.length() != 0 && !matchName.equals(name)) {
                return;
            }
            if (matchAddress.length() != 0 && !matchAddress.equals(address)) {
                return;
            }

            // If the data fails to parse as a CertificateEntry, this check is skipped and the data
            // still counts as a match.
            if (matchDigest.length() != 0) {
                try {
                    CertificateEntry entry = new CertificateEntry(data);
                    if (!matchDigest.equals(entry.getEncryptionAlgorithm())) {
                        return;
                    }
                } catch (StreamException err) {
                    // Not a certificate.
                }
            }

            abort[0] = true;
        }
    }

    public void appendLine(String line) {
        sb.append(line + "\r\n");
    }

}
