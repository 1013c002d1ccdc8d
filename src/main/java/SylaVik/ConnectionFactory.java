/*
 * Builds a ConnectionHandler for one config and request id. It tries a PrimaryConnection first and
 * a FallbackConnection only when the first cannot be built. Each handler is an anonymous subclass
 * that forwards its key-data, text and error callbacks to the same ServerConfigBase. Construction
 * failures become null, so create returns null when both attempts fail and callers must check the
 * result.
 */
package SylaVik;

class ConnectionFactory {

    public static ConnectionHandler create(final ServerConfigBase config, final Object requestID) {
        // A null here means the primary constructor threw, and only then is the fallback tried.
        ConnectionHandler conn1 = createPrimary(config, requestID);
        if (conn1 != null) return conn1;
        return createFallback(config, requestID);
    }

    private static ConnectionHandler createFallback(final ServerConfigBase config, final Object requestID) {
        try {
            // The anonymous subclass captures config, so every callback reaches the config that
            // was given to create.
            return new FallbackConnection(config, requestID) {
                @Override
                public void handleKeyData(byte[] encodedKeyData, String addr, String alg,
                                                String sessionFingerprint, boolean[] abort) {
                    config.handleSecondaryKeyData(encodedKeyData, addr, alg, sessionFingerprint, abort);
                }
                @Override
                public void handleSecondaryKeyData(byte[] encodedKeyData, String addr, String alg,
                                                   String sessionFingerprint, boolean[] abort) {
                    config.handleSecondaryKeyData(encodedKeyData, addr, alg, sessionFingerprint, abort);
                }
                @Override
                public void handleText(String sMsg) {
                    config.logMessage(sMsg);
                }
                @Override
                public void handleError(StreamException e, Object id, Object state) {
                    config.handleError(e, id, state);
                }
            };
        } catch (Throwable t) {
            // Any Throwable, including an Error, becomes null instead of propagating.
            return null;
        }
    }

    private static ConnectionHandler createPrimary(final ServerConfigBase config, final Object requestID) {
        try {
            // Forwards callbacks the same way as the fallback handler; only the base class
            // differs.
            return new PrimaryConnection(config, requestID) {
                @Override
                public void handleKeyData(byte[] encodedKeyData, String addr, String alg,
                                                String sessionFingerprint, boolean[] abort) {
                    config.handleSecondaryKeyData(encodedKeyData, addr, alg, sessionFingerprint, abort);
                }
                @Override
                public void handleSecondaryKeyData(byte[] encodedKeyData, String addr, String alg,
                                                   String sessionFingerprint, boolean[] abort) {
                    config.handleSecondaryKeyData(encodedKeyData, addr, alg, sessionFingerprint, abort);
                }
                @Override
                public void handleText(String sMsg) {
                    config.logMessage(sMsg);
                }
                @Override
                public void handleError(StreamException e, Object id, Object state) {
                    config.handleError(e, id, state);
                }
            };
        } catch (Throwable t) {
            return null;
        }
    }

}
