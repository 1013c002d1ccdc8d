/*
 * Keeps registered providers with the newest distinct class first. getActive returns that
 * provider, or a DefaultProvider if none has been registered.
 */
package SylaVik;

import java.util.ArrayList;

class ProviderRegistry {
    private static final ArrayList<Provider> providers = new ArrayList<Provider>();
    private static final SettingsStore defaultLogger = SalesforceSettings.PROPERTIES;
    private static final DefaultProvider fallbackProvider = new DefaultProvider();

    public static void register(Provider provider) {
        // Registration is by class: a second instance of an already registered class is ignored,
        // so the first instance stays.
        for (Provider pi : providers) {
            if (provider.getClass().equals(pi.getClass())) {
                return;
            }
        }
        providers.add(0, provider);

    }

    public static Provider getActive() throws Exception {
        if (providers.size() > 0) {
            return providers.get(0);
        } else {
            return fallbackProvider;
        }
    }
}
