package SylaVik;

/** A data provider that ProviderRegistry holds. */
abstract class Provider {
}
