package SylaVik;

/**
 * Adds nothing, so it behaves exactly as Provider does.
 */
class ProviderStub extends Provider
{
} // end ProviderStub
