package SylaVik;

public interface EventSink {
    public void onStatus(String status, int code, String output);
    public void onMessage(int severity, String message);
    public void onError(int errorCode, String error);

    /** A record that JsonBase maps (the context's output item); as XmlBase's ActionHandler.execute. */
    default void onRecord(InputContext context) throws RsbException {
        // The default only pushes the current output item. An implementation overrides this to see
        // each record.
        context.pushOutputItem();
    }
}
