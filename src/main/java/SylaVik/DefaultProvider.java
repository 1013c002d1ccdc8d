package SylaVik;

/** The data provider used when none is registered. */
class DefaultProvider extends Provider {
}
